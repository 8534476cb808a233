/*
 * Persists fingerprint tokens in a file named client-info.dat through the file-based storage
 * parent. Each token is rebuilt from its stored text using the current product version.
 */
package com.welvitro.ready.license.slm.tokens.client;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;

import java.util.function.Supplier;

public class FingerprintTokenStorage extends FileBasedTokenStorage<FingerprintToken, Object> {
    private static final String TOKEN_FILE_NAME = "Client-Info".toLowerCase();

    private final Supplier<String> productVersionSupplier;

    public FingerprintTokenStorage(Supplier<String> productVersionSupplier) {
        this.productVersionSupplier = productVersionSupplier;
    }

    @Override
    protected FingerprintToken stringToToken(String tokenStr, Object param) {
        try {
            // Parse failures are logged and turned into null, so a damaged file yields no token
            // instead of an exception.
            return new FingerprintToken(tokenStr, productVersionSupplier);
        } catch (TokenException e) {
            licenseLog.debug(String.format("Unable to create the %s token from the stored data. Error: %s",
                    "Client-Info", e.getMessage()));
        }
        return null;
    }

    @Override
    protected String getTokenFileName() {
        return TOKEN_FILE_NAME + ".dat";
    }
}
