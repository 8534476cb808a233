/*
 * A mutable bean that links a loadUITestId to a resultId, alongside its own id; its accessors only
 * read and write these fields.
 */
package com.welvitro.ready.db.model.dashboard;

public class LoadUITestResultEntry {
    private long id;
    private long loadUITestId;
    private long resultId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLoadUITestId() {
        return loadUITestId;
    }

    public void setLoadUITestId(long loadUITestId) {
        this.loadUITestId = loadUITestId;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long resultId) {
        this.resultId = resultId;
    }
}
