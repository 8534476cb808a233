/*
 * Manages a server-issued license token for one module: it acquires the token from the license
 * service, refreshes it, and releases it, caching it in per-module storage. acquireToken falls
 * back to a disabled cached token only when the server cannot be reached. Otherwise it takes a
 * fresh token under an exclusive storage lock and saves it. refreshToken renews the token under
 * the same lock and posts ping success or failure events. releaseLicense returns the token to the
 * server and then either drops it or saves it as disabled. licenseToken and isLicenseLocked are
 * shared state changed by all three paths.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.events.SlmPingFailureMessage;
import com.welvitro.ready.license.events.SlmPingSuccessMessage;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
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
import com.welvitro.ready.license.slm.exceptions.RefreshLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.IOException;
import java.util.function.Supplier;

public class DefaultLicenseTokenDispatcher extends BaseLicenseTokenDispatcher<LicenseToken, LicenseToken, LicenseTokenStorage> {
	/**
	 * Set true after a successful acquire or refresh. Set false when either of those fails or
	 * after a successful server release.
	 */
	private boolean isLicenseLocked;
	private final DefaultLicenseTokenService defaultLicenseTokenService;
	
	public DefaultLicenseTokenDispatcher(LicensedModule licensedModule, Supplier<FingerprintToken> fingerprintTokenSupplier, IdleCounter idleCounter, DefaultLicenseTokenService defaultLicenseTokenService) {
		super(licensedModule, fingerprintTokenSupplier, idleCounter);
		isLicenseLocked = false;
		this.defaultLicenseTokenService = defaultLicenseTokenService;
	}

	@Override
	public void loadToken(AuthToken authToken) {
		// Without an auth token nothing is loaded, and licenseToken stays as it was.
		if (authToken != null) {
			super.loadToken(authToken);
		}
	}

	@Override
	protected LicenseTokenStorage createTokenStorage() {
		// Storage is keyed by the module's modern name, so each module keeps its own cached token.
		String moduleName = licensedModule.getModernName();
		return new LicenseTokenStorage(moduleName, fingerprintTokenSupplier);
	}

	@Override
	protected LicenseToken convertStoredTokenToToken(LicenseToken sourceToken) {
		// Stored items are already license tokens, so they are returned unchanged.
		return sourceToken;
	}

	@Override
	public void acquireToken(AuthToken authToken) throws CorruptedTokenVerifierException, InvalidAuthTokenException, InvalidLicenseTokenException, ExpiredLicenseTokenException, NoLicenseFoundException, LicenseInUseException, LicenseExpiredException, UnexpectedLicenseServerErrorException, IOException {
		if (authToken == null)
			return;

		LicenseToken loadedToken = licenseToken;
		FingerprintToken fingerprintToken = fingerprintTokenSupplier.get();
		LicenseToken slmToken = null;

		if (licenseToken == null) {
			loadedToken = doLoadToken();

			// A disabled cached token triggers an immediate server request. If that request fails
			// for any reason, the disabled token is kept and the method returns without error.
			if ((loadedToken != null) && loadedToken.isDisabled()) {
				try {
					slmToken = acquireSlmToken(authToken, fingerprintToken);
				} catch (Exception ignore) {
					isLicenseLocked = false;
					licenseToken = loadedToken;
					return;
				}
			}
		} else {
			// A held token that is disabled is kept as it is, and no server request is made.
			if (licenseToken.isDisabled()) {
				return;
			}
		}

		//wait till exclusive lock enabled and then acquire the slm token
		licenseTokenStorage.lock(true);
		try {
			try {
				// slmToken is non-null only when the early request above succeeded, which avoids
				// asking the server a second time.
				if (slmToken == null) {
					licenseToken = acquireSlmToken(authToken, fingerprintToken);
				} else {
					licenseToken = slmToken;
				}
			} catch (Exception ignore) {
				isLicenseLocked = false;
				// The flag is cleared before the exception leaves this block, so the outer
				// handlers always see it as false.
				throw ignore;
			}

			isLicenseLocked = true;
			licenseTokenStorage.save(licenseToken);
		} catch (IOException ioException) {
			//if we have license token, we will work with it
			//otherwise throw IOException to inform about connection problem
			licenseToken = loadedToken;
			// On a connection failure, the token held before the call, or the one loaded from
			// storage, is restored. The IOException reaches the caller only when neither exists;
			// for example, with an enabled stored token and the server down, that token is kept
			// and only an error is logged.
			if (licenseToken == null) {
				throw ioException;
			}
			String errorMessage = String.format("Unable to get a license for the %s module.", licensedModule.getModernName());
			LicenseUtil.logErrorWithExceptionAsReason(licenseLog, errorMessage, ioException);
		} catch (CorruptedTokenVerifierException | InvalidAuthTokenException | InvalidLicenseTokenException |
				 ExpiredLicenseTokenException | LicenseInUseException | NoLicenseFoundException | LicenseExpiredException ignore) {
			// These rejections mean the token cannot be used, so the cached copy is wiped.
			// UnexpectedLicenseServerErrorException is not in this list, so it propagates with
			// storage left untouched.
			licenseTokenStorage.remove();
			licenseToken = null;
			throw ignore;
		} finally {
			// Unlocking in finally releases the exclusive lock on every path, including rethrown
			// exceptions.
			licenseTokenStorage.unlock();
		}
	}

	@Override
	public boolean hasConnectionIssues () {
		return defaultLicenseTokenService.hasConnectionIssues();
	}

	private LicenseToken acquireSlmToken(AuthToken authToken, FingerprintToken fingerprintToken) throws CorruptedTokenVerifierException, InvalidAuthTokenException,
			InvalidLicenseTokenException, ExpiredLicenseTokenException, LicenseInUseException, NoLicenseFoundException, LicenseExpiredException, IOException, UnexpectedLicenseServerErrorException {
		return defaultLicenseTokenService.acquire(licensedModule.getSlmProductId(), authToken, fingerprintToken);
	}

	@Override
	public void refreshToken(@SuppressWarnings("unused") AuthToken ignore) throws CorruptedTokenVerifierException, InvalidLicenseTokenException, ExpiredLicenseTokenException, LicenseLockRevokedException, LicenseAssignmentRevokedException, LockNotFoundException {
		// Nothing is refreshed when no token is held or the held token is disabled.
		if (licenseToken == null || licenseToken.isDisabled())
			return;

		//we need to lock exclusively because we are saving the token to the storage.
		licenseTokenStorage.lock(true);
		try {
			try {
				FingerprintToken fingerprintToken = fingerprintTokenSupplier.get();
				LicenseToken refreshedToken = null;
				try {
					refreshedToken = refresh(licenseToken, fingerprintToken, idleCounter);
					// Ping events are posted asynchronously. A failed refresh posts its message
					// before it is rethrown, so listeners are told of every failure.
					EventBus.getEventBus().postAsync(new SlmPingSuccessMessage(licensedModule.name()));
				} catch (Exception SlmPingFailureException) {
					EventBus.getEventBus().postAsync(new SlmPingFailureMessage(licensedModule.name(), SlmPingFailureException.getMessage()));
					isLicenseLocked = false;
					throw SlmPingFailureException;
				}
				licenseTokenStorage.save(refreshedToken);
				// The held token is replaced only after the refresh succeeded and the new token
				// was saved.
				licenseToken = refreshedToken;
				isLicenseLocked = true;
			} catch (RefreshLicenseTokenException | IOException e1) {
				// those do not reflect actual validity, we will just use the token we have
				licenseToken.checkExpirationDate();
			} catch (LockNotFoundException e) {
				// Refresh and I/O failures keep the held token while it is unexpired. A missing
				// lock also checks expiration first, which may throw and clear the token through
				// the outer catch, and is then rethrown.
				licenseToken.checkExpirationDate();
				throw e;
			}
		} catch (InvalidLicenseTokenException | ExpiredLicenseTokenException | LicenseLockRevokedException | LicenseAssignmentRevokedException exception) {
			// Invalidity, expiry and revocation remove the cached token, so the next acquire goes
			// back to the server.
			licenseTokenStorage.remove();
			licenseToken = null;
			throw exception;
		} finally {
			licenseTokenStorage.unlock();
		}
	}

	private LicenseToken refresh(LicenseToken licenseToken, FingerprintToken fingerprintToken, IdleCounter idleCounter) throws IOException, RefreshLicenseTokenException, LockNotFoundException, LicenseLockRevokedException, LicenseAssignmentRevokedException, InvalidLicenseTokenException, CorruptedTokenVerifierException, ExpiredLicenseTokenException {
		return defaultLicenseTokenService.refresh(licenseToken, fingerprintToken, idleCounter);
	}

	@Override
	public boolean releaseLicense(AuthToken authToken, boolean isPermanently) throws IOException {
		// This runs before the early returns, so it happens on every call.
		licenseTokenStorage.removeEmpty();

		if (licenseToken == null)
			return true;

		if (authToken == null)
			return true;

		try {
			// Only an enabled, determinate token is returned to the server, and the flag is
			// cleared only after that call succeeds.
			if (!licenseToken.isDisabled() && !licenseToken.isIndeterminate()) {
				defaultLicenseTokenService.release(licenseToken, authToken);
				isLicenseLocked = false;
			}
		} finally {
			// Because this is in finally, it runs even if the server release throws. A permanent
			// release saves the token as disabled, which makes refreshToken skip it and makes
			// acquireToken ask the server first. A non-permanent release just drops the token from
			// memory.
			if (isPermanently) {
				licenseToken.disable();

				licenseTokenStorage.lock(true);
				try {
					licenseTokenStorage.save(licenseToken);
				} finally {
					licenseTokenStorage.unlock();
				}
			} else {
				licenseToken = null;
			}
		}

		// The method always returns true; failures reach the caller only as exceptions.
		return true;
	}

	@Override
	public LicenseTokenDispatcher.LicenseTokenDispatcherType getType() {
		return LicenseTokenDispatcher.LicenseTokenDispatcherType.GENERIC_TOKEN_DISPATCHER;
	}
	
	@Override
	public boolean isLicenseLocked() {
		return isLicenseLocked;
	}
	
	@Override
	public LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authToken, String productVersion) throws IOException, InvalidAuthTokenException {
		// Delegates straight to the service without touching the held token or the lock flag.
		return defaultLicenseTokenService.getLicenseStatusInformation(productId, authToken, productVersion);
	}
}
