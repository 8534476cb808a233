package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;

import java.time.LocalDate;

/**
 * The deactivation key of an uninstalled offline license: the session, seat and destination that
 * the license server frees. toString gives it Base64-encoded, like the import data.
 */
public class LicenseKeyReleaseData extends JsonBasedObject {
    public LicenseKeyReleaseData(LicenseKeyToken licenseKeyToken) throws InvalidLicenseTokenException {
        super(true);
        setString("licenseNumber", licenseKeyToken.getLicense().getLicenseNumber());
        setString("sessionId", licenseKeyToken.getSessionId());
        setList("productIds", licenseKeyToken.getProductIds());
        getJsonProperties().put("seatIndex", licenseKeyToken.getSeatIndex());
        setMap("destination", licenseKeyToken.getDestination().asJsonProperties());
        setDate("releaseDate", LocalDate.now());
    }
}
