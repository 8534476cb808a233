/*
 * Links each report format to its MIME type; the static block builds a reverse map so a request
 * header can be turned back into a format.
 */
package com.welvitro.ready.testserver.resource.execution;

import java.util.HashMap;
import java.util.Map;

public enum ReportType {
    JSON("application/json"),
    JUNIT("application/junit+xml"),
    EXCEL("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    private String mimeType;
    private static final Map<String, ReportType> mimeTypeLookup = new HashMap<>();

    static {
        for (ReportType r : values()) {
            mimeTypeLookup.put(r.mimeType, r);
        }
    }

    ReportType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Needs an exact, case-sensitive match, so "application/json" gives JSON, while
     * "application/json; charset=utf-8" or an unknown value gives null.
     */
    public static ReportType getReportTypeFromRequestHeader(String requestHeader) {
        return mimeTypeLookup.get(requestHeader);
    }
}
