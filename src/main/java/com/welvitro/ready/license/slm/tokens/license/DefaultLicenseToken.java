/*
 * Represents a license token whose data must carry a user id and a client signature matching the
 * current machine. Construction hands the raw token to the base class and then decodes it. The
 * verifyData hook checks that both claims exist, parses the signature, and compares its uuid and
 * machine name with the fingerprint supplied at construction. Any failure is reported as
 * InvalidLicenseTokenException.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.auth0.jwt.interfaces.Claim;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

public class DefaultLicenseToken extends BaseLicenseToken implements LicenseToken {

	private static final String USER_ID_CLAIM = "userId";
	private static final String CLIENT_SIGNATURE_CLAIM = "clientSignature";

	public DefaultLicenseToken(String rawToken, FingerprintToken fingerprintToken) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
		// The two-argument form always treats the token as non-temporary.
		this(rawToken, false, fingerprintToken);
	}

	public DefaultLicenseToken(String rawToken, boolean isTemporary, FingerprintToken fingerprintToken) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException {
		super(rawToken, isTemporary, fingerprintToken);
		// Decoding runs after the base constructor, so the fingerprint token used by
		// verifyClientSignature is already in place.
		decodeRawToken();
	}

	public DefaultLicenseToken() {
		// Passes a fixed literal as the raw token with no fingerprint and never calls
		// decodeRawToken, so no claims or signature are checked for this instance.
		super("{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}", false, null);
	}

	private void verifyClientSignature() throws InvalidLicenseTokenException {
		Claim clientSignatureClaim = this.decodedToken.getClaim(CLIENT_SIGNATURE_CLAIM);
		// The claim is read as a JSON object and serialized back to text because ClientSignature
		// parses from a raw string.
		ObjectNode objectNode = clientSignatureClaim.as(ObjectNode.class);
		String rawClientSignature = objectNode.toString();

		ClientSignature clientSignature;

		try {
			clientSignature = new ClientSignature(rawClientSignature);
		} catch (TokenException e) {
			// A parse failure is turned into InvalidLicenseTokenException, so callers see a
			// malformed signature the same way as a mismatched one.
			throw new InvalidLicenseTokenException("The client signature data is invalid.");
		}

		// Only the uuid and the machine name are compared with the fingerprint, and the uuid is
		// compared first.
		checkSameSignatureValue(clientSignature.getUuid(), fingerprintToken.getUuid(), "The machine ID differs from the expected one.");
		checkSameSignatureValue(clientSignature.getMachineName(), fingerprintToken.getMachineName(), "The machine name differs from the expected one.");
	}

	@Override
	protected License.LicenseKind getLicenseKind() {
		return License.LicenseKind.LICENSE;
	}

	@Override
	protected void verifyData() throws InvalidLicenseTokenException {
		// Both claims are checked for presence before the signature is parsed, so a token without
		// a signature fails the existence check rather than failing during parsing.
		checkClaimExists(USER_ID_CLAIM);

		checkClaimExists(CLIENT_SIGNATURE_CLAIM);
		verifyClientSignature();
	}

	/**
	 * Parsed view of the client signature claim. Each getter falls back to an empty string when
	 * its property is absent.
	 */
	private static class ClientSignature extends JsonBasedObject {
		private static final String	MACHINE_NAME_PROPERTY		= "machineName";
		private static final String	UUID_PROPERTY				= "uuid";
		private static final String	SYSTEM_BOOT_TIME_PROPERTY	= "systemBootTime";

		ClientSignature(String rawClientSignature) throws TokenException {
			super(rawClientSignature);
		}

		public String getMachineName() {
			return getString(MACHINE_NAME_PROPERTY, "");
		}

		public String getUuid() {
			return getString(UUID_PROPERTY, "");
		}

		public String getSystemBootTime() {
			return getString(SYSTEM_BOOT_TIME_PROPERTY, "");
		}
	}
}
