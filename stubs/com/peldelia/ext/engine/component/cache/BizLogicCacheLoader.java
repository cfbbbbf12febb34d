package com.peldelia.ext.engine.component.cache;

import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.common.cache.ICache;
import com.allavan.system.utility.ClassUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.common.cache.BizLogicCacheProperty;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.common.cache.IDispatchCacheLoader;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/*
 * Stand-in for the business-logic cache loader of the business-logic engine, another engine of the
 * platform. A business-logic QName names a public static method as class name and method name
 * (com.example.Orders.findAll). The load-all method takes no argument and returns an Iterable of
 * rows; the load-one method takes the key values in primary-key order and returns one row. A row's
 * key is its primary-key property (a Map entry or a bean getter); several keys make a List.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BizLogicCacheLoader implements IDispatchCacheLoader<Object, Object> {

    private ICache<Object, Object> cache;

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
        BizLogicCacheProperty property = (BizLogicCacheProperty) cache.getCacheConfig();
        Map<Object, Object> data = new LinkedHashMap<Object, Object>();
        if (StringUtil.isNotNullAndBlank(property.getLoadAllBizQName())) {
            String[] keyNames = StringUtils.split(property.getPrimaryKeys(), ", ");
            for (Object row : (Iterable) invoke(property.getLoadAllBizQName(), new Object[0])) {
                Object[] key = new Object[keyNames.length];
                for (int i = 0; i < keyNames.length; i++) {
                    key[i] = property(row, keyNames[i]);
                }
                data.put(key.length == 1 ? key[0] : Arrays.asList(key), row);
            }
        }
        return data;
    }

    public Object get(Object key) {
        String loadOne = ((BizLogicCacheProperty) cache.getCacheConfig()).getLoadOneBizQName();
        if (StringUtil.isNullOrBlank(loadOne)) {
            return null;
        }
        return invoke(loadOne, key instanceof List ? ((List) key).toArray() : new Object[] { key });
    }

    /**
     * The business logic only reads: nothing to write back.
     */
    public void put(Object key, Object value) {
    }

    public Object remove(Object key) {
        return null;
    }

    private static Object invoke(String qName, Object[] args) {
        int dot = qName.lastIndexOf('.');
        try {
            Class<?> clazz = ClassUtil.getClass(Thread.currentThread().getContextClassLoader(), qName.substring(0, dot));
            Method method = ClassUtil.getMethod(clazz, qName.substring(dot + 1), args);
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new CacheRuntimeException(ExceptionConstant.CACHE_13100060, "cannot call business logic {0}",
                    new Object[] { qName }, e);
        }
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
}
