/*
 * Serializable holder of a contribution's name, which is fixed at construction and never changes.
 */
package com.allavan.runtime.resource;

import java.io.Serializable;

/**
 * 模块化构件的描述信息。
 */
public class ContributionMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ContributionMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
