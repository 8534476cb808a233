/*
 * Holds the path fragments used to build the REST API base path; the class cannot be instantiated.
 */
package com.welvitro.ready.testserver;

public class PathConstants {

    public static final String BASEPATH_PREFIX = "/api";
    public static final String BASEPATH_VERSION = "/v1";

    private PathConstants() {
        // private constructor to prevent instantiation
    }

}
