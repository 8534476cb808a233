/*
 * A mutable bean for a scan: its name and model item id, plus nullable Long links to its id,
 * request, security test and scan result. Its accessors read and write the fields directly.
 */
package com.welvitro.ready.db.model.dashboard;

public class ScanEntry {
    /**
     * Boxed Longs default to null, so a getter may return null, and unboxing that value to long
     * throws a NullPointerException.
     */
    private Long id;
    private String scanName;
    private String modelItemId;
    private Long requestId;
    private Long securityTestId;
    private Long scanResultId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScanName() {
        return scanName;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }

    public String getModelItemId() {
        return modelItemId;
    }

    public void setModelItemId(String modelItemId) {
        this.modelItemId = modelItemId;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Long getSecurityTestId() {
        return securityTestId;
    }

    public void setSecurityTestId(Long securityTestId) {
        this.securityTestId = securityTestId;
    }

    public Long getScanResultId() {
        return scanResultId;
    }

    public void setScanResultId(Long scanResultId) {
        this.scanResultId = scanResultId;
    }
}
