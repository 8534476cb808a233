// Stand-in for the functional-test platform's JSON helpers (no part holds the platform).
package com.eviware.soapui.support;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return mapper;
    }

    /** Whether the text parses as a JSON object or array. */
    public static boolean seemsToBeJson(String content) {
        if (content == null) {
            return false;
        }
        String trimmed = content.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            return false;
        }
        try {
            mapper.readTree(trimmed);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
