package com.welvitro.analytics.api;

/**
 * Values that analytics events carry as parameters.
 */
public class ParameterType {
    public enum ProductArea {
        PROJECT_OVERVIEW, UNKNOWN
    }
}
