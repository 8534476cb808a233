/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.pub.LicenseHostIssueResolver;

public class DefaultLicenseHostIssueResolver implements LicenseHostIssueResolver {
    private boolean silentActivation;

    public void setSilentActivation(boolean silentActivation) {
        this.silentActivation = silentActivation;
    }
}
