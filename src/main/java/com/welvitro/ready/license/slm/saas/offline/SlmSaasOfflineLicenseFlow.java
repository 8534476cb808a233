/*
 * Installs and uninstalls an offline license key through Swing dialogs, keeping the key in a token
 * container storage built with the token manager's fingerprint supplier. login hands performLogin
 * to the shared token manager as its login step, then creates license token dispatchers and loads
 * tokens. resume only sets up dispatchers with the same token-check and profile callbacks. logout
 * asks for confirmation, lets the uninstall dialog write a deactivation key file through
 * saveDeactivationKeyToFile, deletes the stored key and clears the token manager. Both
 * performLogin and logout build a fresh storage object and hold its lock only around load, change
 * and save.
 */
package com.welvitro.ready.license.slm.saas.offline;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LogoutCanceledException;
import com.welvitro.ready.license.slm.exceptions.TokenExceptionUnchecked;
import com.welvitro.ready.license.slm.saas.SlmSaasUrlProvider;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseKeyToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyReleaseData;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyTokenContainer;
import com.welvitro.ready.license.slm.tokens.license.LicenseKeyTokenContainerStorage;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.ui.InstallLicenseKeyDialog;
import com.welvitro.ready.license.ui.UninstallLicenseKeyDialog;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.FocusManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmSaasOfflineLicenseFlow implements LicenseFlow {

	private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

	/**
	 * Prefix for deactivation key files in the data directory; saveDeactivationKeyToFile appends
	 * the license number, a timestamp and ".dat" to it.
	 */
	private static final String DEACTIVATION_KEY_FILE_PATH_PREFIX = String.valueOf(ReadyApiPaths.readyApiDataDir().resolve(
			"offline-license-deactivation-"));
	private final DefaultTokenManager defaultTokenManager;
	private final SlmUserApiClient slmUserApiClient;
	private final TokenApiClient tokenApiClient;

	public SlmSaasOfflineLicenseFlow(SlmUserApiClient slmUserApiClient, TokenApiClient tokenApiClient,
																	 DefaultTokenManager defaultTokenManager) {
		this.defaultTokenManager = defaultTokenManager;
		this.slmUserApiClient = slmUserApiClient;
		this.tokenApiClient = tokenApiClient;
	}

	@Override
	public void login(LicenseFlowParameters parameters) {
		// The offline flow passes an empty PKCE config, since the key comes from a dialog and not
		// from a browser login.
		SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, PkceConfig.empty());
		// The supplier runs performLogin, and the token-check and user-profile callbacks both use
		// this same URL provider; dispatchers are created and tokens loaded only after login
		// returns, once performLogin has saved any entered key.
		defaultTokenManager.login(true, () -> performLogin(slmUrlProvider), slmUrlProvider,
				authToken -> checkToken(authToken, slmUrlProvider),
				authToken -> getUserProfile(authToken, slmUrlProvider), false);
		defaultTokenManager.createLicenseTokenDispatchers(slmUrlProvider);
		defaultTokenManager.loadLicenseTokens();
	}

	private AuthToken performLogin(SlmSaasUrlProvider slmUrlProvider) {
		Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
		InstallLicenseKeyDialog installLicenseKeyDialog = new InstallLicenseKeyDialog(activeWindow, defaultTokenManager.getFingerprintTokenSupplier(),
				defaultTokenManager.getLicensedModules());
		// Cancelling the dialog or entering a blank key stores nothing and returns null.
		if (installLicenseKeyDialog.showModal()) {
			String licenseKeyString = installLicenseKeyDialog.getLicenseKey();
			if (StringUtils.isBlank(licenseKeyString)) {
				return null;
			}
			LicenseKeyTokenContainerStorage storage = new LicenseKeyTokenContainerStorage(defaultTokenManager.getFingerprintTokenSupplier());
			// Load, put and save all happen under the storage lock, and the finally block releases
			// it even when building or saving the token throws.
			storage.lock(true);
			try {
				LicenseKeyTokenContainer container = storage.load();
				// The invalid, corrupted-verifier and expired-token exceptions caught below are
				// rethrown as TokenExceptionUnchecked, and save is skipped when one arises before
				// it.
				DefaultLicenseKeyToken licenseKeyToken = new DefaultLicenseKeyToken(licenseKeyString, defaultTokenManager.getFingerprintTokenSupplier(), container);
				container.putLicenseKeyToken(licenseKeyToken);
				storage.save(container);
				activeWindow.dispose();
			} catch (InvalidLicenseTokenException | CorruptedTokenVerifierException | ExpiredLicenseTokenException e) {
				throw new TokenExceptionUnchecked(e);
			} finally {
				storage.unlock();
			}
		}
		// Every path that completes returns null; the installed key reaches the token manager
		// through the saved container and the loadLicenseTokens call in login.
		return null;
	}

	@Override
	public void logout() {
		// Declining the confirmation throws LogoutCanceledException, so callers can tell a cancel
		// from a finished uninstall.
		if (UISupport.confirm("The license should only be uninstalled if you're moving it to another user or machine.\n\n" +
				" Are you sure you want to uninstall it?", "Uninstall Offline License")) {
			Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
			LicenseKeyTokenContainerStorage licenseTokenStorage = new LicenseKeyTokenContainerStorage(defaultTokenManager.getFingerprintTokenSupplier());
			licenseTokenStorage.lock(true);
			try {
				LicenseKeyTokenContainer tokenContainer = licenseTokenStorage.load();
				// Picks the first licensed module that has a stored key; when none is stored,
				// orElseThrow throws NoSuchElementException and the finally block still unlocks.
				LicensedModule licensedModule = defaultTokenManager.getLicensedModules().stream().filter(module -> tokenContainer.getLicenseKeyToken(module) != null)
						.findFirst().orElseThrow();
				LicenseKeyToken storedToken = tokenContainer.getLicenseKeyToken(licensedModule);
				UninstallLicenseKeyDialog uninstallLicenseKeyDialog = new UninstallLicenseKeyDialog(activeWindow, storedToken, this::saveDeactivationKeyToFile);
				// The dialog's result is not checked: the key is deleted and the storage removed
				// after the dialog closes either way.
				uninstallLicenseKeyDialog.showModal();
				tokenContainer.deleteLicenseKeyToken(storedToken);
				licenseTokenStorage.remove();
			} finally {
				licenseTokenStorage.unlock();
			}
			// Runs after unlock, so the token manager is cleared only once the storage changes are
			// done.
			defaultTokenManager.removeLicenseTokens(true);
			defaultTokenManager.logout();
		} else {
			throw new LogoutCanceledException("User canceled offline license release");
		}
	}

	@Override
	public void release(LicensedModule module) {
		// The module argument is ignored; any release uninstalls the whole offline license through
		// logout, confirmation included.
		logout();
	}

	@Override
	public void resume(LicenseFlowParameters parameters) {
		SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, PkceConfig.empty());
		// Unlike login, no dialog is shown and no tokens are loaded here; only the dispatchers are
		// set up with the same callbacks.
		defaultTokenManager.initDispatchers(slmUrlProvider, authToken -> checkToken(authToken, slmUrlProvider), authToken -> getUserProfile(authToken, slmUrlProvider), false);
	}

	/**
	 * Callback handed to the token manager; it delegates to the user API client with the caller's
	 * URL provider.
	 */
	UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
		return slmUserApiClient.getUserProfile(authToken, slmUrlProvider);
	}

	/**
	 * Returns the client's int result unchanged for the token manager to interpret.
	 */
	int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
		return tokenApiClient.checkOauth2Token(authToken, slmUrlProvider);
	}

	private String saveDeactivationKeyToFile(LicenseKeyReleaseData licenseKeyReleaseData, String licenseNumber) {
		// Example: license number 1234 gives the data-dir path
		// offline-license-deactivation-1234-<dd-MM-yy_HH-mm-ss>.dat; a second file written within
		// the same second reuses that name and overwrites it.
		String filePath = DEACTIVATION_KEY_FILE_PATH_PREFIX + licenseNumber + "-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yy_HH-mm-ss")) + ".dat";
		try {
			FileUtils.writeStringToFile(new File(filePath), licenseKeyReleaseData.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A write failure is only logged; the path is still returned to the caller.
			licenseLog.error("Error while creating deactivation key file: {} due to: ", filePath, e);
		}
		return filePath;
	}

	@Override
	public LicenseFlowType getLicenseFlowType() {
		return LicenseFlowType.OFFLINE;
	}
}
