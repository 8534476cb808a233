// Stand-in for the functional-test platform's licence checks (no part holds the platform). No
// licence check is joined to it yet, so it grants no licensed module.
package com.eviware.soapui.ready;

public class LicenseCheckUtils {

    public static boolean userHasAccessToSoapUING() {
        return false;
    }

    public static boolean userHasAccessToServiceV() {
        return false;
    }
}
