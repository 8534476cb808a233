package com.welvitro.ready.testserver.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Property values sent with a test job for the project, suite or case named by targetName.
 */
public class CustomProperties {

    private String targetName;
    private Map<String, String> properties = new HashMap<>();

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
