package com.welvitro.ready.db.model.dashboard;

/**
 * Link row joining a scan to one run result. Its getters name the columns of the insert.
 */
public class ScanResultEntry {
    private Long id;
    private Long resultId;
    private Long scanId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResultId() {
        return resultId;
    }

    public void setResultId(Long resultId) {
        this.resultId = resultId;
    }

    public Long getScanId() {
        return scanId;
    }

    public void setScanId(Long scanId) {
        this.scanId = scanId;
    }
}
