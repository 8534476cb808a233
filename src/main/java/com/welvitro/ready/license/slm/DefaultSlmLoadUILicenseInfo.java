/*
 * Extends the SLM license info with LoadUI limits for maximum test duration, virtual-user count,
 * and raw-data export percentage with its message. Each limit is computed on every call by passing
 * this instance to a LicenseProperties helper. The getters are final, so subclasses cannot change
 * them.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.LicenseProperties;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.state.LicenseState;

public class DefaultSlmLoadUILicenseInfo extends DefaultSlmLicenseInfo implements LoadUILicenseInfo {

  public DefaultSlmLoadUILicenseInfo(License license, LicensedModule licensedModule, LicenseState licenseState) {
    super( license, licensedModule, licenseState );
  }

  @Override
  public final long getTimeLimit() {
    return LicenseProperties.getLoadUIMaxTestDuration(this);
  }

  @Override
  public final long getVuLimit() {
    return LicenseProperties.getLoadUIMaxVirtualUserCount(this);
  }

  @Override
  public final long getRawDataLimit() {
    return LicenseProperties.getLoadUIRawDataExportPercentage(this);
  }

  @Override
  public final String getRawDataLimitMessage() {
    return LicenseProperties.getLoadUIRawDataExportPercentageMessage(this);
  }
}
