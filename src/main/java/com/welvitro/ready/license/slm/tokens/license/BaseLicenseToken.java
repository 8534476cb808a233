/*
 * Verifies a signed JWT license token and exposes its license, ping interval and dates.
 * decodeRawToken reads the key id and picks a verifier by it. It then checks the signature and
 * expiry, parses the license claim, and finally calls the verifyData hook that subclasses
 * override. Disabling replaces the raw text with a fixed marker string. After that, decoding does
 * nothing and accessors that call checkDisabled throw DisabledTokenException.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.DisabledTokenException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.storage.TokenVerifier;
import com.welvitro.ready.license.slm.tokens.BaseToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.util.Date;

public abstract class BaseLicenseToken extends BaseToken implements LicenseToken {

	protected final FingerprintToken fingerprintToken;

	protected DecodedJWT decodedToken;
	protected License license;

	public BaseLicenseToken(String rawToken, boolean isTemporary, FingerprintToken fingerprintToken) {
		super(rawToken, isTemporary);
		this.fingerprintToken = fingerprintToken;
	}

	/**
	 * Requires a license claim and passes it to License as JSON text, produced through Jackson's
	 * ObjectNode, together with the kind chosen by the subclass. A parse failure is rethrown as
	 * InvalidLicenseTokenException with the same message.
	 */
	private void decodeLicense() throws InvalidLicenseTokenException {
		checkClaimExists("license");

		Claim licenseClaim = decodedToken.getClaim("license");
		ObjectNode rawLicence = licenseClaim.as(ObjectNode.class);

		try {
			license = new License(rawLicence.toString(), getLicenseKind());
		} catch (TokenException e) {
			throw new InvalidLicenseTokenException(e.getMessage());
		}
	}

	/**
	 * Decodes without verifying, only to read the key id header that selects the verification
	 * keys.
	 */
	private String getKeyId(String token) {
		DecodedJWT jwt = JWT.decode(token);
		return jwt.getKeyId();
	}

	protected abstract License.LicenseKind getLicenseKind();

	protected void checkDisabled() {
		if (isDisabled()) {
			throw new DisabledTokenException("The license is disabled on this computer.");
		}
	}

	protected void checkClaimExists(String claimName) throws InvalidLicenseTokenException {
		Claim claim = decodedToken.getClaim(claimName);
		if (claim.isNull()) {
			throw new InvalidLicenseTokenException(String.format("The %s data is missing.", claimName));
		}
	}

	/**
	 * StringUtils.sameText decides the match. On a mismatch, the given reason is appended to a
	 * generic environment message.
	 */
	protected void checkSameSignatureValue(String value1, String value2, String errorReason) throws InvalidLicenseTokenException {
		if (!StringUtils.sameText(value1, value2)) {
			throw new InvalidLicenseTokenException(String.format("The license cannot be used in this environment.\n %s", errorReason));
		}
	}

	/**
	 * Empty hook, run last in decodeRawToken after the license is decoded. Subclasses put their
	 * extra claim checks here.
	 */
	protected void verifyData() throws InvalidLicenseTokenException {

	}

	/**
	 * Order matters: the key id must be read before a verifier can be built, verification fills
	 * decodedToken, and decodeLicense and verifyData then read from it. A disabled token skips
	 * every step and leaves decodedToken null.
	 */
	@Override
	protected void decodeRawToken() throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
		if (isDisabled()) {
			return;
		}

		String keyId;
		try {
			keyId = getKeyId(rawToken);
		} catch (JWTDecodeException e) {
			throw new InvalidLicenseTokenException(String.format("%s\n%s", "An error occurred while processing the license data.", e.getMessage()), e);
		}

		Verification verification;
		// A key data failure is rethrown with a user-facing message that includes the original
		// message and a support link.
		try {
			verification = TokenVerifier.getVerification(keyId);
		} catch (CorruptedTokenVerifierException e) {
			throw new CorruptedTokenVerifierException(
					String.format("An error occurred while processing the key data file.\n%s\nYour installation may be corrupted.\n\nPlease contact %s for help.",
							e.getMessage(), HttpUtils.prepareLink("SmartBear Support", "https://support.vendor.example")));
		}
		JWTVerifier jwtVerifier = verification.build();

		// An expiry detected by the verifier becomes ExpiredLicenseTokenException. Any other
		// verification failure becomes InvalidLicenseTokenException carrying the library's
		// message.
		try {
			decodedToken = jwtVerifier.verify(rawToken);
		} catch (TokenExpiredException e) {
			throw new ExpiredLicenseTokenException("Your locally stored license token has expired. Connect to the SmartBear license server for an updated license token.");
		} catch (JWTVerificationException e) {
			throw new InvalidLicenseTokenException(String.format("%s\n%s", "An error occurred while processing the license data.", e.getMessage()), e);
		}

		decodeLicense();
		verifyData();
	}

	/**
	 * Swaps in the marker that isDisabled compares against and drops the decoded state, so the
	 * null-decodedToken fallbacks below apply.
	 */
	@Override
	public void disable() {
		this.rawToken = "{1C781772-4ED8-4A3D-8100-E203A6184449}";
		this.license = null;
		this.decodedToken = null;
	}

	@Override
	public boolean isDisabled() {
		return "{1C781772-4ED8-4A3D-8100-E203A6184449}".equals(this.rawToken);
	}

	/**
	 * Returns 60 when the token is indeterminate. It returns -2 when there is no decoded token or
	 * no pingInterval claim. Otherwise it returns the claim's integer value.
	 */
	@Override
	public int getPingInterval() {
		if (isIndeterminate()) {
			return 60;
		}

		if (decodedToken == null) {
			return -2;
		}
		Claim pingIntervalClaim = decodedToken.getClaim("pingInterval");
		if (pingIntervalClaim.isNull()) {
			return -2;
		}
		return pingIntervalClaim.asInt();
	}

	/**
	 * With no decoded token, returns the current time, so callers never get a date in the future.
	 */
	@Override
	public Date getExpirationDate() {
		if (decodedToken == null) {
			return new Date();
		}
		return decodedToken.getExpiresAt();
	}

	/**
	 * The token counts as expired when now is at or after exp, so equal times count as expired. It
	 * is not yet valid when iat is at or after now. For example, an iat one second ahead throws
	 * InvalidLicenseTokenException naming that date.
	 */
	@Override
	public void checkExpirationDate() throws InvalidLicenseTokenException, ExpiredLicenseTokenException {
		checkDisabled();
		Date expiresAt = decodedToken.getExpiresAt();
		Date now = new Date();
		if (now.compareTo(expiresAt) >= 0) {
			throw new ExpiredLicenseTokenException("Your locally stored license token has expired. Connect to the SmartBear license server for an updated license token.");
		}
		Date issuedAt = decodedToken.getIssuedAt();
		if (issuedAt.compareTo(now) >= 0) {
			throw new InvalidLicenseTokenException(String.format("Your license starts working only after %s.", issuedAt));
		}
	}

	@Override
	public License getLicense() throws InvalidLicenseTokenException {
		checkDisabled();
		return license;
	}
}
