package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.license.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.license.slm.exceptions.LicenseInUseException;
import com.welvitro.ready.license.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.license.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.license.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.tokens.TokenDispatcher;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.io.IOException;

/**
 * Keeps the license token of one module: acquires, refreshes, releases and reports it.
 */
public interface LicenseTokenDispatcher extends TokenDispatcher<LicenseToken, AuthToken> {
    enum LicenseTokenDispatcherType {
        GENERIC_TOKEN_DISPATCHER,
        KEY_TOKEN_DISPATCHER
    }

    void loadToken(AuthToken authToken);

    @Override
    void acquireToken(AuthToken authToken) throws CorruptedTokenVerifierException, InvalidAuthTokenException, InvalidLicenseTokenException,
            ExpiredLicenseTokenException, NoLicenseFoundException, LicenseInUseException, LicenseExpiredException,
            UnexpectedLicenseServerErrorException, IOException;

    @Override
    void refreshToken(AuthToken authToken) throws CorruptedTokenVerifierException, InvalidLicenseTokenException, ExpiredLicenseTokenException,
            LicenseLockRevokedException, LicenseAssignmentRevokedException, LockNotFoundException;

    boolean releaseLicense(AuthToken authToken, boolean isPermanently) throws IOException;

    void removeLicense(AuthToken authToken);

    LicensedModule getLicensedModule();

    String getModuleName();

    LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authToken, String productVersion)
            throws IOException, InvalidAuthTokenException, InvalidLicenseTokenException;

    LicenseTokenDispatcherType getType();

    boolean isLicenseLocked();

    default boolean hasConnectionIssues() {
        return false;
    }
}
