package com.peldelia.ext.das.entity.cache;

import com.allavan.common.cache.CacheRuntimeException;
import com.peldelia.ext.common.cache.DataEntityCacheProperty;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.das.sql.cache.NamingSqlCacheLoader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/*
 * Stand-in for the data-entity cache loader of the data access engine, another engine of the
 * platform, which maps entities to tables. Here the last segment of the entity QName is the table
 * (com.example.data.CITY is CITY): the load-all reads the whole table, the load-one the row with the
 * key values of the table's primary key as the JDBC metadata gives it, on the named data source.
 */
public class DataEntityCacheLoader extends NamingSqlCacheLoader {

    public Map<Object, Object> preLoad() {
        DataEntityCacheProperty property = (DataEntityCacheProperty) cache.getCacheConfig();
        return loadAll(property.getDataSourceName(), "select * from " + table(property), keyNames(property));
    }

    public Object get(Object key) {
        DataEntityCacheProperty property = (DataEntityCacheProperty) cache.getCacheConfig();
        return loadOne(property.getDataSourceName(), "select * from " + table(property) + " where "
                + StringUtils.join(keyNames(property), " = ? and ") + " = ?", key);
    }

    private static String table(DataEntityCacheProperty property) {
        String qName = property.getDataEntityQName();
        return qName.substring(qName.lastIndexOf('.') + 1);
    }

    private static String[] keyNames(DataEntityCacheProperty property) {
        try (Connection conn = getConnection(property.getDataSourceName())) {
            DatabaseMetaData meta = conn.getMetaData();
            String table = table(property);
            if (meta.storesUpperCaseIdentifiers()) {
                table = table.toUpperCase();
            }
            Map<Short, String> keys = new TreeMap<Short, String>();
            try (ResultSet rs = meta.getPrimaryKeys(null, null, table)) {
                while (rs.next()) {
                    keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                }
            }
            return keys.values().toArray(new String[0]);
        } catch (Exception e) {
            throw new CacheRuntimeException(ExceptionConstant.CACHE_13100060, "no primary key of entity {0}",
                    new Object[] { property.getDataEntityQName() }, e);
        }
    }
}
