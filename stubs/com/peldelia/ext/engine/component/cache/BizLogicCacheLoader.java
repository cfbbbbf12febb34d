package com.peldelia.ext.engine.component.cache;

import com.allavan.common.cache.CacheRuntimeException;
import com.allavan.system.utility.ClassUtil;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.common.cache.BizLogicCacheProperty;
import com.peldelia.ext.common.cache.ExceptionConstant;
import com.peldelia.ext.das.sql.cache.NamingSqlCacheLoader;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * Stand-in for the business-logic cache loader of the business-logic engine, another engine of the
 * platform. A business-logic QName names a public static method as class name and method name
 * (com.example.Orders.findAll). The load-all method takes no argument and returns an Iterable of
 * rows; the load-one method takes the key values in primary-key order and returns one row. Rows are
 * keyed as the named-SQL stand-in keys them: by the primary-key property (a Map entry or a bean
 * getter), several keys making a List.
 */
public class BizLogicCacheLoader extends NamingSqlCacheLoader {

    public Map<Object, Object> preLoad() {
        BizLogicCacheProperty property = (BizLogicCacheProperty) cache.getCacheConfig();
        if (StringUtil.isNullOrBlank(property.getLoadAllBizQName())) {
            return new LinkedHashMap<Object, Object>();
        }
        return byKey((Iterable<?>) invoke(property.getLoadAllBizQName(), new Object[0]),
                StringUtils.split(property.getPrimaryKeys(), ", "));
    }

    public Object get(Object key) {
        String loadOne = ((BizLogicCacheProperty) cache.getCacheConfig()).getLoadOneBizQName();
        return StringUtil.isNullOrBlank(loadOne) ? null : invoke(loadOne, keyValues(key));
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
}
