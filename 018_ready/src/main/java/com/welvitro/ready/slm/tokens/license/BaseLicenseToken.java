/*
 * Verifies a raw JWT license token with the verification settings from TokenVerifier, then builds
 * a License of the kind a subclass chooses from the token's "license" claim. decodeRawToken runs
 * verification, decodeLicense and the verifyData hook in that order, filling decodedToken and
 * license for the later getters to read. A disabled token skips decoding, and disable clears both
 * fields. Library verification failures are rethrown as this package's expired, invalid or
 * corrupted token exceptions.
 */
package com.welvitro.ready.slm.tokens.license;

import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.storage.TokenVerifier;
import com.welvitro.ready.slm.tokens.BaseToken;
import com.welvitro.ready.slm.tokens.client.FingerprintToken;

import java.util.Date;

public abstract class BaseLicenseToken extends BaseToken implements LicenseToken {
    protected final FingerprintToken fingerprintToken;
    protected License license;
    protected DecodedJWT decodedToken;

    public BaseLicenseToken(String rawToken, boolean disabled, FingerprintToken fingerprintToken) {
        super(rawToken, disabled);
        this.fingerprintToken = fingerprintToken;
    }

    /**
     * Subclasses pick the kind handed to the License constructor in decodeLicense.
     */
    protected abstract License.LicenseKind getLicenseKind() ;

    /**
     * Needs decodedToken to be set already; a claim whose isNull is true rejects the token by
     * name, e.g. "The license data is missing."
     */
    protected void checkClaimExists(final String claimName) throws InvalidLicenseTokenException {
        Claim claim = decodedToken.getClaim(claimName);
        if (claim.isNull()) {
            throw new InvalidLicenseTokenException(String.format("The %s data is missing.", claimName));
        }
    }

    // Builds the License object from the "license" claim of the decoded token.
    private void decodeLicense() throws InvalidLicenseTokenException {
        final String claimName = "license";
        checkClaimExists(claimName);
        // The claim object is turned back into JSON text for License to parse; a parse failure
        // becomes InvalidLicenseTokenException with the same message.
        final ObjectNode value = decodedToken.getClaim(claimName).as(ObjectNode.class);
        try {
            license = new License(value.toString(), getLicenseKind());
        } catch (TokenException e) {
            throw new InvalidLicenseTokenException(e.getMessage());
        }
    }

    protected void checkSameSignatureValue(final String claimValue, final String signatureValue, final String msg) throws InvalidLicenseTokenException {
            // Any mismatch rejects the license for this environment, with msg appended on a new
            // line.
            if (!StringUtils.sameText(claimValue, signatureValue)) {
                throw new InvalidLicenseTokenException(String.format("The license cannot be used in this environment.\n %s", msg));
            }
    }

    /**
     * Hook that decodeRawToken runs last, after license is set; by default it accepts everything,
     * and subclasses can override it to add checks.
     */
    protected void verifyData() throws InvalidLicenseTokenException {
    }

    @Override
    protected void decodeRawToken() throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
        // A disabled token leaves decodedToken and license untouched and unverified.
        if (isDisabled()) {
            return;
        }
        Verification verification;
        try {
            verification = TokenVerifier.getVerification();
        } catch (CorruptedTokenVerifierException e) {
            // The original message is kept inside a longer text that adds a support contact.
            throw new CorruptedTokenVerifierException(String.format(
                    "An error occurred while processing the key data file.\n%s\nYour installation may be corrupted.\n\nPlease contact %s for help." ,
                    e.getMessage(),
                    HttpUtils.prepareLink("SmartBear Support", "https://support.vendor.example")));
        }
        final JWTVerifier verifier = verification.build();
        try {
            // TokenExpiredException is a subclass of JWTVerificationException, so it must be
            // caught first to map expiry to ExpiredLicenseTokenException rather than to the
            // generic invalid-token error.
            decodedToken = verifier.verify(rawToken);
        } catch (final TokenExpiredException e) {
            throw new ExpiredLicenseTokenException("Your locally stored license token has expired. Needed to connect to the SmartBear license server for updated license token.");
        } catch (final JWTVerificationException e) {
            throw new InvalidLicenseTokenException(String.format("%s\n%s", "An error occurred while processing the license data.", e.getMessage()), e);
        }
        // Runs only after verify succeeds, because decodeLicense reads decodedToken.
        decodeLicense();
        verifyData();
    }

    @Override
    public void disable() {
        // Marker value used in place of a real token once disabled
        rawToken = "{1C781772-4ED8-4A3D-8100-E203A6184449}";
        license = null;
        decodedToken = null;
    }

    @Override
    public int getPingInterval() {
        // Indeterminate tokens report a fixed 60; -2 means no value, either with no decoded token
        // or with no pingInterval claim.
        if (isIndeterminate()) {
            return 60;
        }
        if (decodedToken == null) {
            return -2;
        }
        final Claim claim = decodedToken.getClaim("pingInterval");
        return claim.isNull() ? -2 : claim.asInt();
    }

    @Override
    public Date getExpirationDate() {
        if (decodedToken == null) {
            // With no decoded token the current time is returned, so the token reads as due now.
            return new Date();
        }
        return decodedToken.getExpiresAt();
    }

    @Override
    public void checkExpirationDate() throws InvalidLicenseTokenException, ExpiredLicenseTokenException {
        checkDisabled();
        final Date exp = decodedToken.getExpiresAt();
        final Date now = new Date();
        // Equal times count as expired: with exp at 12:00 and now at 12:00, compareTo gives 0 and
        // the exception is thrown.
        if (now.compareTo(exp) >= 0) {
            throw new ExpiredLicenseTokenException("Your locally stored license token has expired. Needed to connect to the SmartBear license server for updated license token.");
        }
        final Date iat = decodedToken.getIssuedAt();
        // An issued-at time equal to now or later is rejected, so a token only works strictly
        // after the time it was issued.
        if (iat.compareTo(now) >= 0) {
            throw new InvalidLicenseTokenException(String.format("Your license starts working only after %s.", iat));
        }
    }

    @Override
    public License getLicense() throws InvalidLicenseTokenException {
        checkDisabled();
        return license;
    }

}
