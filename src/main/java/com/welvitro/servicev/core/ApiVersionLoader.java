/*
 * Reads the apiVersion property from the /api/api.properties classpath resource once, at class
 * load, and exposes it as a static string; a fixed marker is used when the resource or property is
 * missing or the read fails.
 */
package com.welvitro.servicev.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ApiVersionLoader {


    public static String VERSION;

    static {
        String strVersion = loadVersion(ApiVersionLoader.class.getResource("/api/api.properties"));
        if(null != strVersion){
            VERSION = strVersion;
        }else{
            VERSION = "UNKNOWN_API_VERSION";
        }
    }


    private static String loadVersion(URL url){
        if(null==url){
            return null;
        }

        Properties props = new Properties();
        try (InputStream in = url.openStream()) {
            props.load(in);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return props.getProperty("apiVersion");
    }
}
