/*
 * Holds license info fixed to the SoapUIPro module, reporting a non-trial license with zero for
 * every limit and null for both limit messages.
 */
package com.welvitro.ready.smartest.license;

import com.welvitro.ready.license.BasicModuleLicenseInfo;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.protection.LicensedModule;

public class SoapUINGLicenseInfo  extends BasicModuleLicenseInfo implements LicenseInfo {

    public SoapUINGLicenseInfo() {
        super(LicensedModule.SoapUIPro);
    }

    public boolean isTrial() {
        return false;
    }

    /**
     * Every limit getter returns zero; whether zero means unlimited or none is decided by the code
     * that reads it.
     */
    public long getTimeLimit() {
        return 0;
    }

    public long getVuLimit() {
        return 0;
    }

    public long getAgentLimit() {
        return 0;
    }

    public long getRawDataLimit() {
        return 0;
    }

    public String getAgentLimitMessage() {
        return null;
    }

    public String getRawDataLimitMessage() {
        return null;
    }

}
