/*
 * License key token that is fully verified during construction. After the base JWT checks, it
 * requires the productIds, seatIndex, destination and properties claims. It then looks up the
 * session id in a session container and matches the destination against the local fingerprint. The
 * VerificationMode decides which session states are acceptable, so the same key text can pass when
 * imported or when loaded later. Most accessors read claims from the decoded JWT and throw once
 * the token is disabled.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.auth0.jwt.interfaces.Claim;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DefaultLicenseKeyToken extends BaseLicenseToken implements LicenseKeyToken {

	/**
	 * IMPORT rejects IN_USE and CLOSED sessions, and LOAD rejects OPEN and CLOSED ones. A key
	 * therefore passes IMPORT while its session is OPEN and passes LOAD once it is IN_USE.
	 * Statuses not named here pass both modes.
	 */
	public enum VerificationMode {
		IMPORT {
			@Override
			void verifySessionStatus(LicenseKeySession.SessionStatus status) throws InvalidLicenseTokenException {
				if (status == LicenseKeySession.SessionStatus.IN_USE) {
					throw new InvalidLicenseTokenException("The license key is already in use and cannot be imported.");
				}
				if (status == LicenseKeySession.SessionStatus.CLOSED) {
					throw new InvalidLicenseTokenException("The license key has been exported back to the license server and cannot be imported.");
				}
			}
		},

		LOAD {
			@Override
			void verifySessionStatus(LicenseKeySession.SessionStatus status) throws InvalidLicenseTokenException {
				if (status == LicenseKeySession.SessionStatus.OPEN) {
					throw new InvalidLicenseTokenException("The license key has not been imported properly, or the license key storage is corrupted.");
				}
				if (status == LicenseKeySession.SessionStatus.CLOSED) {
					throw new InvalidLicenseTokenException("The license key has been exported back to the license server and cannot be used anymore.");
				}
			}
		};

		abstract void verifySessionStatus(LicenseKeySession.SessionStatus sessionStatus) throws InvalidLicenseTokenException;
	}

	private final LicenseKeySessionContainer sessionContainer;
	private final VerificationMode verificationMode;

	/**
	 * Uses IMPORT mode.
	 */
	public DefaultLicenseKeyToken(String rawToken, Supplier<FingerprintToken> fingerprintTokenSupplier, LicenseKeySessionContainer sessionContainer)
			throws InvalidLicenseTokenException, CorruptedTokenVerifierException, ExpiredLicenseTokenException {
		this(rawToken, fingerprintTokenSupplier, sessionContainer, VerificationMode.IMPORT);
	}

	/**
	 * The fingerprint is taken from the supplier once, here, and reused by verifyDestination.
	 * decodeRawToken runs last because verification reads sessionContainer and verificationMode,
	 * which must already be assigned.
	 */
	public DefaultLicenseKeyToken(String rawToken, Supplier<FingerprintToken> fingerprintTokenSupplier, LicenseKeySessionContainer sessionContainer, VerificationMode verificationMode)
			throws InvalidLicenseTokenException, CorruptedTokenVerifierException, ExpiredLicenseTokenException {

		super(rawToken, false, fingerprintTokenSupplier.get());

		this.sessionContainer = sessionContainer;
		this.verificationMode = verificationMode;

		decodeRawToken();
	}

	/**
	 * The destination's machine UUID, machine name and user name must each match the fingerprint
	 * under sameText. The first mismatch throws with its own reason.
	 */
	private void verifyDestination() throws InvalidLicenseTokenException {
		LicenseKeyDestination licenseKeyDestination = getDestination();

		checkSameSignatureValue(licenseKeyDestination.getUuid(), fingerprintToken.getUuid(),
				"The machine ID differs from the expected one.");

		checkSameSignatureValue(licenseKeyDestination.getMachineName(), fingerprintToken.getMachineName(),
				"The machine name differs from the expected one.");

		checkSameSignatureValue(licenseKeyDestination.getUserName(), fingerprintToken.getUserName(),
				"The user name differs from the expected one.");

		if (license.getModel() == License.LicenseModel.PERPETUAL) {
			LocalDate maintenanceEndDate = license.getExpirationDate();
			LocalDate now = LocalDate.now();
			maintenanceEndDate.isAfter(now);
		}
	}

	/**
	 * Fails when properties has no sessionId or the container holds no session for it. Otherwise
	 * the mode judges the session's status.
	 */
	private void verifySessionId() throws InvalidLicenseTokenException {
		String sessionId = getSessionId();
		if (sessionId == null) {
			throw new InvalidLicenseTokenException("SessionId must be specified.");
		}

		LicenseKeySession session = this.sessionContainer.getSession(sessionId);
		if (session == null) {
			throw new InvalidLicenseTokenException("This license key is not expected on this machine.");
		}

		verificationMode.verifySessionStatus(session.getStatus());
	}

	@Override
	protected License.LicenseKind getLicenseKind() {
		return License.LicenseKind.LICENSE_KEY;
	}

	/**
	 * Claim presence is checked first, because verifySessionId and verifyDestination then read the
	 * properties and destination claims.
	 */
	@Override
	protected void verifyData() throws InvalidLicenseTokenException {
		checkClaimExists("productIds");
		checkClaimExists("seatIndex");
		checkClaimExists("destination");
		checkClaimExists("properties");

		verifySessionId();
		verifyDestination();
	}

	@Override
	public List<Integer> getProductIds() {
		checkDisabled();
		Claim productIdClaim = decodedToken.getClaim("productIds");
		return productIdClaim.asList(Integer.class);
	}

	/**
	 * Returns null when properties has no sessionId key.
	 */
	@Override
	public String getSessionId() {
		checkDisabled();
		Claim propertiesClaim = decodedToken.getClaim("properties");
		Map<String, Object> stringObjectMap = propertiesClaim.asMap();
		if (stringObjectMap.containsKey("sessionId")) {
			return (String) stringObjectMap.get("sessionId");
		}
		return null;
	}

	@Override
	public int getSeatIndex() {
		checkDisabled();
		Claim seatIndexClaim = decodedToken.getClaim("seatIndex");
		return seatIndexClaim.asInt();
	}

	/**
	 * Does not call checkDisabled, and verifyDestination calls it during decoding. Destination
	 * JSON that LicenseKeyDestination cannot parse becomes InvalidLicenseTokenException.
	 */
	@Override
	public LicenseKeyDestination getDestination() throws InvalidLicenseTokenException {
		Claim destinationClaim = decodedToken.getClaim("destination");
		ObjectNode objectNode = destinationClaim.as(ObjectNode.class);
		String rawDestination = objectNode.toString();
		try {
			return new LicenseKeyDestination(rawDestination);
		} catch (TokenException e) {
			throw new InvalidLicenseTokenException("The license destination data is invalid.");
		}
	}

	@Override
	public Map<String, Object> getProperties() {
		checkDisabled();
		Claim propertiesClaim = decodedToken.getClaim("properties");
		return propertiesClaim.asMap();
	}
}
