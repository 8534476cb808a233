/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub;

import java.util.Collection;
import java.util.Date;

public interface License {
    String getProperty(String name, String defaultValue);

    Date getLicenseExpireDate();

    Date getLicenseIssueDate();

    String getLicenseNumber();

    Collection<Object> getPropertyNames();

    String getActivationKey();

    /** 4 is the floating model. */
    int getUserLicensingModel();
}
