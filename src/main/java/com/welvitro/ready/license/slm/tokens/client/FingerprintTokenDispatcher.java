/*
 * Supplies the single fingerprint token for this client. It tries, in turn, the stored token file,
 * a host UUID from the external data token, and a freshly generated token. The result is cached in
 * a field, and any token created here is saved back to storage so later runs load the same uuid.
 * Release and remove keep the token; only refreshToken discards the stored file.
 */
package com.welvitro.ready.license.slm.tokens.client;

import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.tokens.TokenDispatcher;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataToken;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintTokenDispatcher implements TokenDispatcher<FingerprintToken, Object> {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final FingerprintTokenStorage fingerprintTokenStorage;
    private final Supplier<String> productVersionSupplier;
    private final ExternalDataToken externalDataToken;

    private FingerprintToken fingerprintToken;

    public FingerprintTokenDispatcher(ExternalDataToken externalDataToken,
                                      Supplier<String> productVersionSupplier) {
        this.externalDataToken = externalDataToken;
        this.productVersionSupplier = productVersionSupplier;
        fingerprintTokenStorage = new FingerprintTokenStorage(productVersionSupplier);
    }

    private boolean createTokenFromExternalData() {
        if (externalDataToken == null) {
            return false;
        }

        String hostUUID = externalDataToken.getHostUUID();
        if (StringUtils.isBlank(hostUUID)) {
            return false;
        }

        fingerprintToken = FingerprintToken.createToken(hostUUID,productVersionSupplier);

        // The save is done under lock(true), which is taken only after loadToken has released its
        // lock(false), so the two locks are never held together.
        fingerprintTokenStorage.lock(true);
        try {
            fingerprintTokenStorage.save(fingerprintToken);
        } finally {
            fingerprintTokenStorage.unlock();
        }

        licenseLog.debug(String.format("The %s token has been loaded from the shared data file.",
                "Client-Info"));
        return true;
    }

    private boolean loadToken() {
        fingerprintTokenStorage.lock(false);
        try {
            fingerprintToken = fingerprintTokenStorage.load();
            if (fingerprintToken != null) {
                return true;
            }
        } finally {
            fingerprintTokenStorage.unlock();
        }
        // Reached when storage gave no token; returns false when there is no external data token
        // or its host UUID is blank.
        return createTokenFromExternalData();
    }

    @Override
    public void acquireToken(Object params) {
        if (loadToken()) return;

        fingerprintTokenStorage.lock(true);
        try {
            // Neither source gave a token, so a new one with a random uuid is generated and
            // persisted.
            fingerprintToken = new FingerprintToken(productVersionSupplier);
            fingerprintTokenStorage.save(fingerprintToken);
        } finally {
            fingerprintTokenStorage.unlock();
        }

    }

    @Override
    public void refreshToken(Object params) {
        // Deleting the file first stops acquireToken from reloading the old token, though a host
        // UUID from external data can still recreate the same uuid.
        fingerprintTokenStorage.remove();
        acquireToken(null);
    }

    @Override
    public void releaseToken() {
        // don't do anything - keep the fingerprint token
    }

    @Override
    public void removeToken() {
        // don't do anything - keep the fingerprint token
    }

    @Override
    public FingerprintToken getToken() {
        // Acquires lazily on first use; after that the cached token is returned without touching
        // storage.
        if (fingerprintToken == null) {
            acquireToken(null);
        }
        return fingerprintToken;
    }

    @Override
    public boolean isTokenValid(boolean isExternalCheckNeeded) {
        // Only checks that a token is held in memory; the flag is ignored.
        return fingerprintToken != null;
    }

    @Override
    public boolean hasStoredToken() {
        return fingerprintTokenStorage.isExists();
    }
}
