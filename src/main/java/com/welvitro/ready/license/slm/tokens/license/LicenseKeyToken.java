package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;

import java.util.List;
import java.util.Map;

/**
 * An offline license key: a license token bound to this machine and to an import session.
 */
public interface LicenseKeyToken extends LicenseToken {
    List<Integer> getProductIds();

    String getSessionId();

    int getSeatIndex();

    LicenseKeyDestination getDestination() throws InvalidLicenseTokenException;

    Map<String, Object> getProperties();
}
