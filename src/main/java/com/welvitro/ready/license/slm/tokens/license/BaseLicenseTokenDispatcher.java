/*
 * Generic base for dispatchers that cache one license token, backed by a file storage the subclass
 * creates. Loading reads the stored token under lock(false) and lets the subclass convert it.
 * removeLicense first calls releaseLicense when an auth token is given, then deletes the file
 * under lock(true) and clears the cache. The inherited releaseToken and removeToken always throw,
 * steering callers to releaseLicense and removeLicense.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.Token;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.io.IOException;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLicenseTokenDispatcher<
		TokenType extends LicenseToken,
		StoredTokenType extends Token,
		TokenStorageType extends FileBasedTokenStorage<StoredTokenType, Object>> implements LicenseTokenDispatcher {

	protected static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

	protected final LicensedModule licensedModule;
	protected final IdleCounter idleCounter;
	protected final TokenStorageType licenseTokenStorage;
	protected final Supplier<FingerprintToken> fingerprintTokenSupplier;
	protected TokenType licenseToken;

	/**
	 * createTokenStorage is called from this constructor, before any subclass field initializers
	 * run, so implementations must not rely on their own instance fields.
	 */
	public BaseLicenseTokenDispatcher(LicensedModule licensedModule, Supplier<FingerprintToken> fingerprintTokenSupplier,
									  IdleCounter idleCounter) {
		this.licensedModule = licensedModule;
		this.fingerprintTokenSupplier = fingerprintTokenSupplier;
		this.idleCounter = idleCounter;
		this.licenseTokenStorage = createTokenStorage();
	}

	protected abstract TokenStorageType createTokenStorage();

	protected abstract TokenType convertStoredTokenToToken(StoredTokenType storedToken);

	/**
	 * Returns null when no file exists. Otherwise it returns the converted token, and the lock is
	 * released even if load or conversion throws.
	 */
	protected TokenType doLoadToken() {
		if (licenseTokenStorage.isExists()) {
			licenseTokenStorage.lock(false);
			try {
				StoredTokenType storedToken = licenseTokenStorage.load();
				return convertStoredTokenToToken(storedToken);
			} finally {
				licenseTokenStorage.unlock();
			}
		}
		return null;
	}

	/**
	 * A cached disabled token is kept rather than replaced by the stored one, so disabling
	 * survives reloads. The authToken argument is not used here.
	 */
	@Override
	public void loadToken(AuthToken authToken) {
		if (licenseToken != null && licenseToken.isDisabled()) {
			return;
		}
		licenseToken = doLoadToken();
	}

	@Override
	public void releaseToken() throws Exception {
		throw new UnsupportedOperationException("Call releaseLicense() method instead.");
	}

	@Override
	public void removeToken() {
		throw new UnsupportedOperationException("Call removeLicense() method instead.");
	}

	@Nullable
	@Override
	public TokenType getToken() {
		return licenseToken;
	}

	/**
	 * Checks only that a token is present and not disabled. The argument is ignored and expiry is
	 * not examined.
	 */
	@Override
	public boolean isTokenValid(boolean isExternalCheckNeeded) {
		if (licenseToken == null || licenseToken.isDisabled()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasStoredToken() {
		return licenseTokenStorage.isExists();
	}

	/**
	 * An IOException from releasing is swallowed, so the file is still removed. Other exceptions
	 * from releaseLicense propagate and skip removal. The cache is cleared in finally, even if
	 * remove throws.
	 */
	@Override
	public void removeLicense(AuthToken authToken) {
		if (authToken != null) {
			try {
				releaseLicense(authToken, false);
			} catch (IOException ignore) {
			}
		}
		licenseTokenStorage.lock(true);
		try {
			licenseTokenStorage.remove();
		} finally {
			licenseTokenStorage.unlock();
			licenseToken = null;
		}
	}

	@Override
	public LicensedModule getLicensedModule() {
		return licensedModule;
	}

	@Override
	public String getModuleName() {
		return licensedModule.getModernName();
	}

	/**
	 * The parameters are unused. This needs a loaded token, and a disabled one throws from
	 * getLicense.
	 */
	@Override
	public LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authToken, String productVersion)
			throws IOException, InvalidAuthTokenException, InvalidLicenseTokenException {

		return new LicenseStatusInformation(licenseToken.getLicense(), licensedModule);
	}
}
