package com.peldelia.ext.das.sql.cache;

import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.common.cache.ICache;
import com.allavan.common.connection.ConnectionHelper;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.common.cache.IDispatchCacheLoader;
import com.peldelia.ext.common.cache.NamingSqlCacheProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/*
 * Stand-in for the named-SQL cache loader of the data access engine, another engine of the
 * platform, which keeps the named SQL statements. Here a SQL ID is the statement itself: the
 * load-all SQL runs without parameters, the load-one SQL with the key values in primary-key order,
 * on the named data source (ConnectionHelper). A row is a map of column label to
 * value; its key is its primary-key column, several keys make a List.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class NamingSqlCacheLoader implements IDispatchCacheLoader<Object, Object> {

    protected ICache<Object, Object> cache;

    public void setCache(ICache<Object, Object> cache) {
        this.cache = cache;
    }

    public Set<Object> keySet() {
        return cache.keySet();
    }

    public void putAll(Map<Object, Object> data) {
        cache.putAll(data);
    }

    public Map<Object, Object> preLoad() {
        NamingSqlCacheProperty property = (NamingSqlCacheProperty) cache.getCacheConfig();
        return loadAll(property.getDataSourceName(), property.getLoadAllSqlID(),
                StringUtils.split(property.getPrimaryKeys(), ", "));
    }

    public Object get(Object key) {
        NamingSqlCacheProperty property = (NamingSqlCacheProperty) cache.getCacheConfig();
        return loadOne(property.getDataSourceName(), property.getLoadOneSqlID(), key);
    }

    /**
     * The SQL only reads: nothing to write back.
     */
    public void put(Object key, Object value) {
    }

    public Object remove(Object key) {
        return null;
    }

    protected static Map<Object, Object> loadAll(String dataSourceName, String sql, String[] keyNames) {
        return StringUtil.isNullOrBlank(sql) ? new LinkedHashMap<Object, Object>()
                : byKey(query(dataSourceName, sql, new Object[0]), keyNames);
    }

    /**
     * The rows by their key: the row's primary-key property (a Map entry or a bean getter), a List
     * of them for several keys.
     */
    protected static Map<Object, Object> byKey(Iterable<?> rows, String[] keyNames) {
        Map<Object, Object> data = new LinkedHashMap<Object, Object>();
        for (Object row : rows) {
            Object[] key = new Object[keyNames.length];
            for (int i = 0; i < keyNames.length; i++) {
                key[i] = property(row, keyNames[i]);
            }
            data.put(key.length == 1 ? key[0] : Arrays.asList(key), row);
        }
        return data;
    }

    /**
     * The key values in primary-key order.
     */
    protected static Object[] keyValues(Object key) {
        return key instanceof List ? ((List) key).toArray() : new Object[] { key };
    }

    private static Object property(Object row, String name) {
        if (row instanceof Map) {
            return ((Map) row).get(name);
        }
        try {
            return row.getClass().getMethod("get" + StringUtils.capitalize(name)).invoke(row);
        } catch (Exception e) {
            throw new CacheRuntimeException(ExceptionConstant.CACHE_13100060, "no property {0} in {1}",
                    new Object[] { name, row }, e);
        }
    }

    protected static Object loadOne(String dataSourceName, String sql, Object key) {
        if (StringUtil.isNullOrBlank(sql)) {
            return null;
        }
        List<Map<String, Object>> rows = query(dataSourceName, sql, keyValues(key));
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected static Connection getConnection(String dataSourceName) throws Exception {
        return ConnectionHelper.getConnection(dataSourceName);
    }

    private static List<Map<String, Object>> query(String dataSourceName, String sql, Object[] params) {
        try (Connection conn = getConnection(dataSourceName); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        row.put(meta.getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (Exception e) {
            throw new CacheRuntimeException(ExceptionConstant.CACHE_13100060, "cannot run {0} on data source {1}",
                    new Object[] { sql, dataSourceName }, e);
        }
    }
}
