/*
 * Links each report format to the MIME type a client sends when asking for it, with a reverse
 * lookup from that MIME type back to the format.
 */
package com.welvitro.ready.testserver.resource.execution;

import java.util.HashMap;
import java.util.Map;

public enum ReportType {
	JSON("application/json"),
	JUNIT("application/junit+xml"),
	EXCEL("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
	PDF("application/pdf");
	
	private String mimeType;
	
	/**
	 * Filled once from values() in the static block below.
	 */
	private static final Map<String, ReportType> byMimeType = new HashMap<>();
	
	static {
		for (ReportType type : values()) {
			byMimeType.put(type.mimeType, type);
		}
	}
	
	private ReportType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public String getMimeType() {
		return mimeType;
	}
	
	/**
	 * Needs an exact string match; any unknown or differently written type returns null.
	 */
	public static ReportType getReportTypeFromRequestHeader(String mimeType) {
		return byMimeType.get(mimeType);
	}
}
