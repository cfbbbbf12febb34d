/*
 * Checks that the application start creates the dictionary factories listed in the Dict module of
 * user-config.xml. The test adds one loadable factory and one class name that cannot be loaded,
 * then turns the cache on and starts. It reads the Dict MBean model and counts the SampleFactory
 * instances recorded during the start.
 */
package com.allavan.server.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationStarter;
import com.allavan.runtime.core.ApplicationStarterTest;
import com.allavan.server.dict.config.DictConfigModel;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The list is static so that instances created by the starter can be counted here; it is never
     * cleared, so it holds the instances of every start in this JVM.
     */
    static final List<Object> created = new ArrayList<Object>();

    public static class SampleFactory {
        /**
         * The starter has only the class name, so the class needs a public no-argument
         * constructor.
         */
        public SampleFactory() {
            created.add(this);
        }
    }

    @Test
    public void startSetsUpTheFactoriesTheDictModuleNames() throws Exception {
        File dir = ApplicationStarterTest.sampleConfig(folder.newFolder("config"));
        File user = new File(dir, "user-config.xml");
        Configuration config = Configuration.initConfiguration(user.getPath());
        config.getModule("Dict").setValue("Dict-Factory", "sample", SampleFactory.class.getName());
        // A class name that cannot be loaded must not stop the start or the other factories.
        config.getModule("Dict").setValue("Dict-Factory", "broken", "no.such.Factory");
        config.getModule("Dict").setValue("Cache", "UseCache", "true");
        config.save();

        ApplicationStarter starter = new ApplicationStarter();
        starter.start(dir.getPath());
        try {
            ConfigMBean dict = JMX.newMBeanProxy(LocalMBeanServerFactory.getLocalMBeanServer(),
                    new ObjectName("allavan:type=config,app=backend,name=Dict"), ConfigMBean.class);
            DictConfigModel model = (DictConfigModel) dict.getModel();
            // The model keeps each factory's class name under the key it was configured with.
            assertEquals(SampleFactory.class.getName(), model.getFactorys().get("sample"));
            assertTrue(model.isUseCacher());
            // the broken factory is skipped, the one that loads is created once
            assertEquals(1, created.size());
        } finally {
            starter.stop();
        }
    }
}
