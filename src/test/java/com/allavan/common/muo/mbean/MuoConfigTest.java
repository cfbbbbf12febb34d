/*
 * Tests how session-manager and virtual-user configuration becomes live state. The first test
 * writes a SessionManager module with a managed-user-object group and a login-callback group,
 * loads and applies it, and then reads the result from the MUOConfig singleton and
 * UserLoginCallbackProvider. The second test starts the whole application from the sample
 * configuration and checks the server virtual user. It then edits the VirtualUserObject config
 * model through a JMX proxy and confirms that one saveAndApply renames, removes and adds virtual
 * users. Both tests go through static singletons, so each reads state only after its own apply or
 * start.
 */
package com.allavan.common.muo.mbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.common.muo.IUserLoginCallback;
import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.UserObject;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.peldelia.common.muo.impl.MUOConfig;
import com.peldelia.ext.common.muo.MUODataContextHelper;
import com.peldelia.ext.common.muo.UserLoginCallbackProvider;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MuoConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An empty implementation is enough, because the test only checks that the configured
     * Impl-Class is instantiated and installed as the callback.
     */
    public static class Callback implements IUserLoginCallback {
    }

    @Test
    public void sessionManagerSetsManagedTypesAndLoginCallback() throws Exception {
        File file = folder.newFile("user.xml");
        // The key ' account ' and its value carry surrounding spaces and a java: prefix, so the
        // assertions below show both are trimmed and the prefix is stripped. The key order names a
        // class that cannot be loaded.
        Files.write(file.toPath(), ("<configuration><module name='SessionManager' handler='" + SessionManagerConfigHandler.class.getName() + "'>"
                + "<group name='Managed-User-Object'><configValue key=' account '> java:" + UserObject.class.getName() + " </configValue>"
                + "<configValue key='order'>com.example.NoSuchType</configValue></group>"
                + "<group name='UserLoginCallback'><configValue key='Impl-Class'>" + Callback.class.getName() + "</configValue></group>"
                + "</module></configuration>").getBytes(StandardCharsets.UTF_8));
        SessionManagerConfigHandler handler = new SessionManagerConfigHandler(new String[] { file.getPath() });
        SessionManagerConfigModel model = handler.doLoad();
        handler.doApply(model);
        SessionManagerConfigModel.MUOItem item = MUOConfig.getInstance().getModel().getMuoItem();
        // The expected keys are account, order and then userObject, which is not in the file and
        // so is added by the load or apply itself.
        assertArrayEquals(new String[] { "account", "order", "userObject" }, item.keys());
        assertEquals(UserObject.class, item.getType("account"));
        assertEquals(UserObject.class, item.getType("userObject"));
        // An unloadable class keeps its key in the list but has no type.
        assertNull(item.getType("order"));
        IUserLoginCallback callback = UserLoginCallbackProvider.getCallback();
        assertTrue(callback instanceof Callback);

        // 不是回调的类、找不到的类和空类名都不改变当前回调
        for (String name : new String[] { "java.lang.String", "com.example.NoSuchCallback", " " }) {
            model.setUserLoginCallback(name);
            handler.doApply(model);
            // assertSame rather than instanceof proves that the very object installed above
            // survives each failed apply instead of being rebuilt.
            assertSame(callback, UserLoginCallbackProvider.getCallback());
        }
    }

    @Test
    public void virtualUsersOfTheConfigurationRunAsServerUser() throws Exception {
        // sampleConfig copies the shared test configuration into the folder, and start brings up
        // the application from it, including the server virtual user.
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        ApplicationStarter starter = new ApplicationStarter();
        starter.start(dir.getPath());
        try {
            IMUODataContext muo = MUODataContextHelper.getCustomMUO(VirtualUserObjectTypes.SERVER_USER);
            assertEquals("server", muo.getUserObject().getUserId());
            assertEquals("127.0.0.1", muo.getUserObject().getUserRemoteIP());
            // A clone of the context must hold the same UserObject instance, not a copy of it.
            assertSame(muo.getUserObject(), ((IMUODataContext) muo.clone()).getUserObject());
            assertEquals("userObject", MUOConfig.getInstance().getModel().getMuoItem().keys()[0]);

            // The proxy talks to the local MBean server directly, so no JMX connector or
            // credentials are needed here.
            ConfigMBean mbean = JMX.newMBeanProxy(LocalMBeanServerFactory.getLocalMBeanServer(),
                    new ObjectName("allavan:type=config,app=backend,name=VirtualUserObject"), ConfigMBean.class);
            VirtualUserObjectConfigModel model = (VirtualUserObjectConfigModel) mbean.getModel();
            // The model is changed in three ways before a single saveAndApply: the server user is
            // renamed, the portal user is dropped, and a guest type is added through updateItem.
            model.getItems().get(VirtualUserObjectTypes.SERVER_USER).setUserName("batch server");
            model.getItems().remove(VirtualUserObjectTypes.PORTAL_USER);
            VirtualUserObjectConfigModel.VirtualUserObjectItem guest = new VirtualUserObjectConfigModel.VirtualUserObjectItem();
            guest.setUserType("guest");
            guest.setUserId("guest");
            model.updateItem(guest);
            mbean.saveAndApply(model);
            assertEquals("batch server", MUODataContextHelper.getCustomMUO(VirtualUserObjectTypes.SERVER_USER).getUserObject().getUserName());
            assertEquals("guest", MUODataContextHelper.getCustomMUO("guest").getUserObject().getUserId());
            // A type removed from the model resolves to null rather than raising an error.
            assertNull(MUODataContextHelper.getCustomMUO(VirtualUserObjectTypes.PORTAL_USER));
        } finally {
            // Stopping in finally shuts the application down even if an assertion fails, so later
            // tests can start it again.
            starter.stop();
        }
    }
}
