/*
 * Stores one license token per module in a file named after the module, and rebuilds a
 * DefaultLicenseToken from the stored text using the current fingerprint. Expired or invalid
 * stored tokens are logged and replaced with an empty DefaultLicenseToken instead of failing the
 * load. Other token errors are rethrown.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.util.Locale;
import java.util.function.Supplier;

public class LicenseTokenStorage extends FileBasedTokenStorage<LicenseToken, Object> {
    /**
     * The placeholder is unaffected by lowercasing; the module name is lowercased separately in
     * getTokenFileName.
     */
    private static final String TOKEN_FILE_NAME = "%s-License".toLowerCase();
    private final Supplier<FingerprintToken> fingerprintTokenSupplier;

    LicenseTokenStorage(String moduleName, final Supplier<FingerprintToken> fingerprintTokenSupplier) {
        super(moduleName);
        this.fingerprintTokenSupplier = fingerprintTokenSupplier;
    }

    @Override
    protected LicenseToken stringToToken(String tokenString, Object ignore) throws TokenException {
        try {
            // The fingerprint is fetched again on every conversion.
            final FingerprintToken fingerprintToken = fingerprintTokenSupplier.get();
            return new DefaultLicenseToken(tokenString, fingerprintToken);
        } catch (TokenException e) {
            String error = String.format("Unable to create the %s token from the stored data. Error: %s", String.format("%s-License", getModuleName()), e.getMessage());
            licenseLog.error(error);
            if (e instanceof ExpiredLicenseTokenException || e instanceof InvalidLicenseTokenException) {
                // Returns a token object instead of an error, so an expired or invalid stored
                // token does not abort loading.
                return new DefaultLicenseToken();
            } else {
                throw new TokenException(error, e);
            }
        }
    }

    @Override
    protected String getTokenFileName() {
        // Runs of whitespace collapse to a single hyphen, for example "Api  Test Module" becomes
        // "api-test-module" and the file is "api-test-module-license.dat".
        final String moduleNameWithoutWhitespaces = getModuleName().toLowerCase(Locale.ROOT).replaceAll("\\s+", "-");
        return String.format(TOKEN_FILE_NAME, moduleNameWithoutWhitespaces) + ".dat";
    }
}
