package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.Token;

import java.util.Date;

/**
 * A signed license of one module; toString gives the raw token sent back to the server.
 */
public interface LicenseToken extends Token {
    void disable();

    boolean isDisabled();

    int getPingInterval();

    Date getExpirationDate();

    void checkExpirationDate() throws InvalidLicenseTokenException, ExpiredLicenseTokenException;

    License getLicense() throws InvalidLicenseTokenException;
}
