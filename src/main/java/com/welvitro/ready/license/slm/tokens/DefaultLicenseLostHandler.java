/*
 * Forwards license loss to LicenseManagerAction, either asking to save and exit or prompting for a
 * license.
 */
package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.ui.action.LicenseManagerAction;

public class DefaultLicenseLostHandler {
  public void exit() {
    LicenseManagerAction.askForSaveAndExit();
  }
  
  public void promptForLicense(String licenseLostReason) {
    LicenseManagerAction.promptForLicense(licenseLostReason);
  }
}
