/*
 * Exercises the cache configuration handler end to end through a JMX Config MBean. The handler
 * reads a Cache module from a temporary XML file and builds one cache per group. The test then
 * sends three edited models through saveAndApply, marking each changed cache property with an
 * operation status of ADD, UPDATE or DELETE. After each step it checks two things: the XML file,
 * reread from disk, and the live cache registry that CacheUtil exposes.
 */
package com.allavan.common.cache.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.common.cache.CacheProperty;
import com.allavan.common.cache.CacheUtil;
import com.allavan.common.cache.ICache;
import com.allavan.common.config.mbean.Config;
import com.allavan.common.config.mbean.ConfigMBean;
import com.allavan.infra.config.Configuration;
import com.allavan.system.management.ObjectNameFactory;
import com.peldelia.common.cache.impl.HashMapCacheProvider;
import com.peldelia.ext.common.cache.BizLogicCacheProperty;
import com.peldelia.ext.engine.component.cache.BizLogicCacheLoader;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppCacheConfigHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Key set in a property's other properties to mark the operation for saveAndApply; the
     * assertions below expect it to be acted on but never written to the file.
     */
    private static final String STATUS = "_cacheOperationStatus";

    /**
     * Parses the file afresh on each call, so assertions see what was saved to disk rather than
     * any in-memory state.
     */
    private Configuration.Module module(File file) {
        return Configuration.initConfiguration(file.getPath()).getModule("Cache");
    }

    @Test
    public void configuredCachesLoadAndChangesAreSavedAndApplied() throws Exception {
        File file = folder.newFile("user-config.xml");
        // Owner is a key with no typed setter; the update step checks that such extra values
        // survive a rewrite of the group.
        Files.write(file.toPath(), ("<configuration><module name='Cache' handler='" + AppCacheConfigHandler.class.getName()
                + "'><group name='cfgCurrencies'>"
                + "<configValue key='CacheProvider'>" + HashMapCacheProvider.class.getName() + "</configValue>"
                + "<configValue key='CacheLoader'>" + BizLogicCacheLoader.class.getName() + "</configValue>"
                + "<configValue key='LoadAllBizQName'>java.util.Currency.getAvailableCurrencies</configValue>"
                + "<configValue key='PrimaryKeys'>currencyCode</configValue><configValue key='Owner'>ops</configValue>"
                + "</group></module></configuration>").getBytes(StandardCharsets.UTF_8));
        MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
        ObjectName name = ObjectNameFactory.buildObjectName("config", "test", "Cache");
        // The cache is already found filled on the next lines, so registering the MBean is
        // expected to load the configured caches.
        mbs.registerMBean(new Config(new AppCacheConfigHandler(new String[] { file.getPath() })), name);
        try {
            ConfigMBean proxy = JMX.newMBeanProxy(mbs, name, ConfigMBean.class);
            ICache loaded = CacheUtil.findCache("cfgCurrencies");
            // Currency.getInstance returns one shared instance per currency, so assertSame shows
            // the cache holds the objects that getAvailableCurrencies produced, keyed by currency
            // code.
            assertSame(Currency.getInstance("EUR"), loaded.get("EUR"));

            // add
            CacheConfigModel model = (CacheConfigModel) proxy.getModel();
            BizLogicCacheProperty added = new BizLogicCacheProperty("cfgOne");
            added.setCacheProvider(HashMapCacheProvider.class.getName());
            added.setCacheLoader(BizLogicCacheLoader.class.getName());
            added.setLoadOneBizQName("java.util.Currency.getInstance");
            // Without this ADD marker the new property would be expected to be ignored on save.
            added.getOtherProperties().setProperty(STATUS, "ADD");
            model.putCacheProperty(added);
            proxy.saveAndApply(model);
            assertEquals("java.util.Currency.getInstance", module(file).getConfigValue("cfgOne", "LoadOneBizQName"));
            assertNull(module(file).getConfigValue("cfgOne", STATUS));
            ICache one = CacheUtil.findCache("cfgOne");
            // Only a load-one method is set, so the new cache starts empty and the JPY lookup is
            // expected to load that entry on demand through Currency.getInstance.
            assertEquals(0, one.size());
            assertSame(Currency.getInstance("JPY"), one.get("JPY"));

            // update
            model = (CacheConfigModel) proxy.getModel();
            CacheProperty updated = model.getCacheProperty("cfgCurrencies");
            ((BizLogicCacheProperty) updated).setPrimaryKeys("numericCode");
            updated.getOtherProperties().setProperty(STATUS, "UPDATE");
            proxy.saveAndApply(model);
            assertEquals("numericCode", module(file).getConfigValue("cfgCurrencies", "PrimaryKeys"));
            assertEquals("ops", module(file).getConfigValue("cfgCurrencies", "Owner"));
            ICache reloaded = CacheUtil.findCache("cfgCurrencies");
            // An update replaces the cache object instead of refilling the old one.
            assertNotSame(loaded, reloaded);
            assertTrue(reloaded.containsKey(978));
            assertFalse(reloaded.containsKey("EUR"));

            // delete
            model = (CacheConfigModel) proxy.getModel();
            model.getCacheProperty("cfgOne").getOtherProperties().setProperty(STATUS, "DELETE");
            proxy.saveAndApply(model);
            assertNull(module(file).getGroup("cfgOne"));
            assertNull(CacheUtil.findCache("cfgOne"));
            // Deleting one group leaves the other cache as the same instance.
            assertSame(reloaded, CacheUtil.findCache("cfgCurrencies"));
        } finally {
            // Unregistering in finally frees the fixed ObjectName for other tests that use the
            // shared local MBean server.
            mbs.unregisterMBean(name);
        }
    }
}
