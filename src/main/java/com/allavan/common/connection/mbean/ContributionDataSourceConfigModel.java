/*
 * Keeps a contribution's alias-to-data-source-name map in a HashMap; adding an alias that is
 * already present replaces its target.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.HashMap;
import java.util.Map;

public class ContributionDataSourceConfigModel implements IConfigModel {
                
    private static final long serialVersionUID = 7970724337145145089L;
    
    private Map<String,String> references = new HashMap<String, String>();
    
    public void addDataSourceRef(String refName, String dsName) {
        this.references.put(refName, dsName);
    }
    
    public void addAllDataSourceRef(Map<String, String> refs) {
        this.references.putAll(refs);
    }

    public void removeDataSourceRef(String refName) {
        this.references.remove(refName);
    }
    
    public void removeAllDataSourceRef() {
        this.references.clear();
    }
    
    /**
     * Returns the live map, and setReferences stores the given map itself, so changes made on
     * either side are seen by the model.
     */
    public Map<String, String> getReferences() {
        return references;
    }
    
    public void setReferences(Map<String, String> references) {
        this.references = references;
    }

}
