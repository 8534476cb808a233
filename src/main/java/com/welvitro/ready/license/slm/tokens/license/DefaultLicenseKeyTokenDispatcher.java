/*
 * Dispatches license-key tokens for one licensed module by reading them from the key container
 * storage rather than requesting them from a server. The base dispatcher's storage and conversion
 * hooks are filled so that a stored container yields this module's key token or null. Acquiring
 * and releasing do nothing here. Refreshing only rechecks the expiration date of a held, enabled
 * token.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.io.IOException;
import java.util.function.Supplier;

public class DefaultLicenseKeyTokenDispatcher
		extends BaseLicenseTokenDispatcher<LicenseKeyToken, LicenseKeyTokenContainer, LicenseKeyTokenContainerStorage> {
	DefaultLicenseKeyTokenDispatcher(LicensedModule licensedModule, Supplier<FingerprintToken> fingerprintTokenSupplier,
			IdleCounter idleCounter) {
		super(licensedModule, fingerprintTokenSupplier, idleCounter);
	}

	@Override
	protected LicenseKeyTokenContainerStorage createTokenStorage() {
		return new LicenseKeyTokenContainerStorage(fingerprintTokenSupplier);
	}

	@Override
	protected LicenseKeyToken convertStoredTokenToToken(LicenseKeyTokenContainer source) {
		// The container holds keys for several modules, so a module without its own key gets null
		// rather than another module's key.
		if (source.hasLicenseKeyToken(licensedModule))
			return source.getLicenseKeyToken(licensedModule);

		return null;
	}

	@Override
	public void acquireToken(AuthToken authToken) {
		// Nothing to do here.
	}

	@Override
	public void refreshToken(@SuppressWarnings("unused") AuthToken ignore) throws InvalidLicenseTokenException, ExpiredLicenseTokenException {
		if (licenseToken != null && !licenseToken.isDisabled()) {
			try {
				licenseToken.checkExpirationDate();
			} catch (InvalidLicenseTokenException | ExpiredLicenseTokenException tokenException) {
				// The token is cleared before rethrowing, so later refreshes skip the check and
				// isLicenseLocked reports false.
				licenseToken = null;
				throw tokenException;
			}
		}
	}

	@Override
	public boolean releaseLicense(@SuppressWarnings("unused") AuthToken authToken, boolean isPermanently) throws IOException {
		return true;
	}

	@Override
	public LicenseTokenDispatcher.LicenseTokenDispatcherType getType() {
		return LicenseTokenDispatcher.LicenseTokenDispatcherType.KEY_TOKEN_DISPATCHER;
	}
	
	@Override
	public boolean isLicenseLocked() {
		// A key token counts as locked whenever one is held, even a disabled one.
		if (licenseToken != null) return true;
		return false;
	}
}
