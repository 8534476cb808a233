package com.welvitro.ready.testserver.license;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.testserver.util.LicenseCapturingDialogs;

/**
 * While open, collects the error messages that a licence installation shows, so that they can
 * be returned to the client; closing puts the earlier dialogs back.
 */
public class LicenseInstallationFailedListener implements AutoCloseable {

    private final XDialogs originalDialogs = UISupport.getDialogs();
    private final LicenseCapturingDialogs capturingDialogs = new LicenseCapturingDialogs();

    public LicenseInstallationFailedListener() {
        UISupport.setDialogs(capturingDialogs);
    }

    public String getErrors() {
        return capturingDialogs.getErrors();
    }

    @Override
    public void close() {
        UISupport.setDialogs(originalDialogs);
    }
}
