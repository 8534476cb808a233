// Stand-in for the functional-test platform's licence checks (no part holds the platform). It asks
// the program's licence managers; where none is set up (no licence injector), it grants nothing.
package com.eviware.soapui.ready;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseCheckUtils {

    public static boolean userHasAccessToSoapUING() {
        return hasValidLicense(LicensedModule.SoapUIPro, LicensedModule.SoapUING);
    }

    public static boolean userHasAccessToServiceV() {
        return hasValidLicense(LicensedModule.ServiceV);
    }

    private static boolean hasValidLicense(LicensedModule... modules) {
        try {
            return LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(modules);
        } catch (RuntimeException noLicenceManager) {
            return false;
        }
    }
}
