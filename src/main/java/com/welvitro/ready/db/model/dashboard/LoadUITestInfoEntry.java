/*
 * Holds the id and name of one LoadUI test as a plain bean; the name getter passes the stored
 * name, together with the id, to ModelItemUpdateDbListener instead of returning it directly.
 */
package com.welvitro.ready.db.model.dashboard;

import com.eviware.soapui.model.common.ModelItemUpdateDbListener;

public class LoadUITestInfoEntry {

    private String loadUITestId;
    private String loadUITestName;

    public String getLoadUITestId() {
        return loadUITestId;
    }

    public void setLoadUITestId(String loadUITestId) {
        this.loadUITestId = loadUITestId;
    }

    public String getLoadUITestName() {
        return ModelItemUpdateDbListener.actualizeModelItemName(loadUITestId, loadUITestName);
    }

    public void setLoadUITestName(String loadUITestName) {
        this.loadUITestName = loadUITestName;
    }

}
