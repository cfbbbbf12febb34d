/*
 * Holds MBean definitions keyed by bean name, each an MbeanModel with a type, a class and string
 * attributes. LinkedHashMaps keep insertion order, so beans and attributes are written and
 * registered in the order they were read.
 */
package com.allavan.common.management.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MbeanConfigModel implements IConfigModel {
    
    private static final long serialVersionUID = 2064006383244727898L;
    
    private Map<String, MbeanModel> mbeanMap = new LinkedHashMap<String, MbeanModel>();
    
    public MbeanModel getMbeanModel(String mbeanName) {
        return mbeanMap.get(mbeanName);
    }
    
    /**
     * A null model is ignored. A second model with the same name replaces the first but keeps the
     * first one's position in iteration order.
     */
    public void putMbeanModel(MbeanModel mbeanModel) {
        if (mbeanModel != null) {
            mbeanMap.put(mbeanModel.getMbeanName(), mbeanModel);
        }
    }
    
    public MbeanModel removeMbeanModel(String mbeanName) {
        return mbeanMap.remove(mbeanName);
    }
    
    /**
     * Returns the live key view, so removing a key from it removes that bean from this model.
     */
    public Set<String> mbeanKeySet() {
        return mbeanMap.keySet();
    }
    
    /**
     * 单个mbean配置。
     *
     */
    public static class MbeanModel implements Serializable, Cloneable{
        
        private static final long serialVersionUID = 5536135637469912874L;
        
        private String mbeanName;
        private String mbeanType;
        private String mbeanClass;
        /**
         * Holds every value name from the configuration group other than Type and Class.
         */
        private Map<String, String> mbeanAttri = new LinkedHashMap<String, String>();
        
        public MbeanModel() {
            
        }
        
        public MbeanModel(String mbeanName) {
            this.mbeanName = mbeanName;
        }
        
        public String getMbeanName() {
            return mbeanName;
        }
        
        public void setMbeanName(String mbeanName) {
            this.mbeanName = mbeanName;
        }
        
        public String getMbeanType() {
            return mbeanType;
        }
        
        public void setMbeanType(String mbeanType) {
            this.mbeanType = mbeanType;
        }
        
        public String getMbeanClass() {
            return mbeanClass;
        }
        
        public void setMbeanClass(String mbeanClass) {
            this.mbeanClass = mbeanClass;
        }
        
        public String get(String key) {
            return mbeanAttri.get(key);
        }
        
        public void put(String key, String value) {
            mbeanAttri.put(key, value);
        }
        
        public Set<String> keySet() {
            return mbeanAttri.keySet();
        }

        /**
         * Copies the attribute map entry by entry into a new LinkedHashMap, so changes to the
         * clone's attributes do not reach the original. Name, type and class are immutable strings
         * and are shared as they are.
         */
        @Override
        public MbeanModel clone(){
            MbeanModel result = null;
            try {
                result = (MbeanModel)super.clone();
                // 浅度复制，克隆mbeanAttri，使其与原始的model不相互影响。
                if(mbeanAttri != null){
                    result.mbeanAttri = new LinkedHashMap<String, String>();
                    for(Map.Entry<String, String> entry : mbeanAttri.entrySet()){
                        result.mbeanAttri.put(entry.getKey(),entry.getValue());
                    }
                }
            }catch (CloneNotSupportedException e){
            }
            // Because the class implements Cloneable, super.clone does not throw here, so a copy
            // is returned.
            return result;
        }
    }

}
