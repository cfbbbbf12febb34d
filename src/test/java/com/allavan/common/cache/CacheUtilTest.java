/*
 * Tests CacheUtil and CacheFactory against an in-memory H2 database whose CITY table has three
 * rows, registered in DataSourceCache as jdbc/cache before any test runs. One test builds a
 * business-logic cache over Currency, a naming SQL cache and a data entity cache, and checks
 * preloading, reading through on a miss, duplicate names and a missing data source. Another test
 * covers put, get, remove, key and value snapshots, and destroy. The last test builds local caches
 * nested as a connection monitor keeps them and checks that keys can be removed and added while
 * iterating.
 */
package com.allavan.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.ext.common.connection.datasource.DataSourceCache;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CacheUtilTest {

    // Held open for the whole class, because an H2 in-memory database vanishes when its last
    // connection closes, which would drop CITY between tests.
    private static Connection keepAlive;

    @BeforeClass
    public static void bindDataSource() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:cache");
        keepAlive = dataSource.getConnection();
        // Rows 1 to 3 are Paris, Rome and Oslo; H2 runs both statements in this one execute call.
        keepAlive.createStatement().execute("create table CITY (ID int primary key, NAME varchar(20));"
                + "insert into CITY values (1, 'Paris'), (2, 'Rome'), (3, 'Oslo')");
        DataSourceCache.putDataSource("jdbc/cache", dataSource);
    }

    @AfterClass
    public static void unbindDataSource() throws Exception {
        DataSourceCache.clear();
        keepAlive.close();
    }

    private static Object name(ICache cache, Object key) {
        // SQL cache values are row maps keyed by column name, so NAME gives the city.
        return ((Map) cache.get(key)).get("NAME");
    }

    @Test
    public void eachKindIsPreloadedByItsLoaderAndReadsThrough() {
        // The loader arguments give a preload method, a per-key loader, the value class and its
        // key property, so the cache starts with every available currency keyed by currency code.
        ICache biz = CacheUtil.createBizLogicCache("currencies", false, null, "java.util.Currency.getAvailableCurrencies",
                "java.util.Currency.getInstance", "java.util.Currency", "currencyCode");
        // Preloads only IDs below 3, that is 1 and 2; the second query, with ID bound to the key,
        // loads a missing city on demand.
        ICache sql = CacheUtil.createNamingSqlCache("cities", false, null, "jdbc/cache",
                "select ID, NAME from CITY where ID < 3", "select ID, NAME from CITY where ID = ?", "ID");
        // An entity cache over the same data source, expected below to hold all three rows.
        ICache entity = CacheUtil.createDataEntityCache("cityEntities", true, "cities", "jdbc/cache", "com.example.data.City");
        try {
            assertEquals(Currency.getAvailableCurrencies().size(), biz.size());
            biz.remove("EUR");
            // After the removal, get reloads EUR through getInstance, and Currency keeps one
            // instance per code, so the reloaded value is the same object.
            assertSame(Currency.getInstance("EUR"), biz.get("EUR"));
            assertTrue(biz.containsKey("EUR"));

            // Only 1 and 2 were preloaded; 3 is then read through the key query, while 9 has no
            // row and gives null.
            assertEquals(new HashSet(Arrays.asList(1, 2)), sql.keySet());
            assertEquals("Oslo", name(sql, 3));
            assertNull(sql.get(9));

            // not in a cluster: the cache stays local
            assertFalse(CacheUtil.isClusteredCache(entity));
            assertEquals(3, entity.size());
            entity.clear();
            // After clear, key 2 is reloaded from the database.
            assertEquals("Rome", name(entity, 2));

            try {
                // A second cache under an existing name fails with code 13100050 and leaves the
                // first cache registered.
                CacheUtil.createNamingSqlCache("cities", false, null, "jdbc/cache", "select ID, NAME from CITY", null, "ID");
                fail("a second cache of the same name");
            } catch (CacheRuntimeException e) {
                assertEquals("13100050", e.getCode());
            }
            // findCache still returns the original cities cache, which now holds three entries: 1
            // and 2 preloaded plus 3 loaded on demand, while 9 was not stored.
            assertSame(sql, CacheUtil.findCache("cities"));
            assertEquals(3, sql.size());

            try {
                // An unknown data source fails with 13100060, and the findCache below shows that
                // no cache named broken was left registered.
                CacheUtil.createNamingSqlCache("broken", false, null, "jdbc/absent", "select 1", null, "ID");
                fail("no such data source");
            } catch (CacheRuntimeException e) {
                assertEquals("13100060", e.getCode());
            }
            assertNull(CacheUtil.findCache("broken"));
        } finally {
            // Destroyed in finally so the names are free for later tests and reruns.
            CacheUtil.destroyCache("currencies");
            CacheUtil.destroyCache("cities");
            CacheUtil.destroyCache("cityEntities");
        }
    }

    @Test
    public void cacheOperationsFindAndDestroy() {
        // No key query is given, so a miss is not reloaded: after clear, get(2) returns null.
        ICache cache = CacheUtil.createNamingSqlCache("ops", false, null, "jdbc/cache", "select ID, NAME from CITY", null, "ID");
        assertEquals(3, cache.size());
        // Values put directly need not be row maps; this one is a plain String.
        cache.put(4, "Lima");
        assertEquals("Lima", cache.get(4));
        // remove returns the removed row map.
        assertEquals("Paris", ((Map) cache.remove(1)).get("NAME"));
        assertFalse(cache.containsKey(1));
        assertSame(cache, CacheUtil.findCache("ops"));
        Set keys = CacheUtil.getAllKeys("ops");
        cache.put(5, "Kyiv");
        // getAllKeys returned a snapshot, so the set taken before put(5) still holds only 2, 3 and
        // 4.
        assertEquals(new HashSet(Arrays.asList(2, 3, 4)), keys);
        // Rows 2 and 3 plus Lima and Kyiv make four values.
        assertEquals(4, CacheUtil.getAllValues("ops").size());
        assertTrue(CacheUtil.getAllValues("ops").contains("Kyiv"));
        cache.clear();
        assertTrue(cache.isEmpty());
        assertNull(cache.get(2));

        CacheUtil.destroyCache("ops");
        assertNull(CacheUtil.findCache("ops"));
        // After destroy, the key and value helpers return empty collections for the name rather
        // than failing.
        assertTrue(CacheUtil.getAllKeys("ops").isEmpty());
        assertTrue(CacheUtil.getAllValues("ops").isEmpty());
    }

    @Test
    public void localSystemCachesAsTheConnectionMonitorKeepsThem() {
        CacheFactory factory = CacheFactory.getInstance();
        ICache root = factory.createCache(CacheProperty.newLocalCacheProperty("MonitorRoot"));
        try {
            // A cache made from newLocalCacheProperty is not clustered.
            assertFalse(CacheUtil.isClusteredCache(root));
            ICache connections = factory.createCache(CacheProperty.newLocalCacheProperty("ds1_connection"));
            // One cache is stored as a value of another, as the monitor nests a connection cache
            // per data source under a root.
            root.put("ds1", connections);
            try {
                // The factory rejects duplicate names too, with the same code as CacheUtil.
                factory.createCache(CacheProperty.newLocalCacheProperty("ds1_connection"));
                fail("the name exists");
            } catch (CacheRuntimeException e) {
                assertEquals("13100050", e.getCode());
            }
            assertSame(connections, factory.findCache("ds1_connection"));
            connections.put("c1", "a");
            connections.put("c2", "b");
            // Removing and putting during iteration must not throw; the result holds only c1x and
            // c2x, so the loop visited just the two original keys and not the ones it added.
            for (Object key : connections.keySet()) {
                connections.remove(key);
                connections.put(key + "x", "y");
            }
            assertEquals(new HashSet(Arrays.asList("c1x", "c2x")), connections.keySet());
        } finally {
            // Destroyed in finally so both names are free for later runs.
            factory.destroyCache("ds1_connection");
            factory.destroyCache("MonitorRoot");
        }
    }
}
