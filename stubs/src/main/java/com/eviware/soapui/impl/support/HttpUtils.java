// Stand-in for the functional-test platform's HTTP helpers (no part holds the platform).
package com.eviware.soapui.impl.support;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    public static String urlEncodeWithUtf8(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String prepareLink(String label, String url) {
        return "<a href=\"" + url + "\">" + label + "</a>";
    }
}
