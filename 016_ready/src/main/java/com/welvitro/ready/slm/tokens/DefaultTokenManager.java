/*
 * Coordinates sign-in and per-module license tokens through one lazily created instance, which
 * also listens on the event bus. The constructor keeps only the modules mapped to a product and
 * builds the fingerprint, user-profile and auth dispatchers. It logs in when a stored auth token
 * or temporary access exists, then creates one license dispatcher per module keyed by modern name,
 * loads stored licenses and checks the auth token on another thread. Valid licenses are refreshed
 * on a single scheduled thread. Failures go to error processors that log, show dialogs or queue
 * commands, unless a notification rule suppresses them.
 */
package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmLicenseManager;
import com.welvitro.ready.slm.SlmMessages;
import com.welvitro.ready.slm.SlmProduct;
import com.welvitro.ready.slm.commands.AcquireLicenseTokenCommand;
import com.welvitro.ready.slm.commands.PerformLicenseExpirationCommand;
import com.welvitro.ready.slm.commands.PromptForAcquireLicenseCommand;
import com.welvitro.ready.slm.commands.PromptForLoginCommand;
import com.welvitro.ready.slm.commands.PromptForStartTrialCommand;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.slm.exceptions.LockFailedException;
import com.welvitro.ready.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.slm.exceptions.UnknownProductException;
import com.welvitro.ready.slm.exceptions.UserExistsException;
import com.welvitro.ready.slm.services.BaseService;
import com.welvitro.ready.slm.services.DefaultLicenseKeyService;
import com.welvitro.ready.slm.services.DefaultLicenseTokenService;
import com.welvitro.ready.slm.services.DefaultTrialLicenseService;
import com.welvitro.ready.slm.services.DefaultUserService;
import com.welvitro.ready.slm.services.LicenseKeyService;
import com.welvitro.ready.slm.services.LicenseTokenService;
import com.welvitro.ready.slm.services.TrialLicenseService;
import com.welvitro.ready.slm.services.UserService;
import com.welvitro.ready.slm.tokens.auth.AuthToken;
import com.welvitro.ready.slm.tokens.auth.AuthTokenDispatcher;
import com.welvitro.ready.slm.tokens.auth.DefaultAuthTokenDispatcher;
import com.welvitro.ready.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.slm.tokens.external.ExternalDataTokenDispatcher;
import com.welvitro.ready.slm.tokens.license.License;
import com.welvitro.ready.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.license.LicenseToken;
import com.welvitro.ready.slm.tokens.license.LicenseTokenDispatcher;
import com.welvitro.ready.slm.tokens.license.LicenseTokenDispatcherFactory;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.slm.tokens.user.UserProfileDispatcher;
import com.welvitro.ready.slm.tools.SlmAuthenticator;
import com.welvitro.ready.slm.tools.SlmCommandProcessor;
import com.welvitro.ready.slm.tools.SlmCore;
import com.welvitro.ready.slm.tools.SlmLicenses;
import com.welvitro.ready.slm.tools.SlmNotifier;
import com.welvitro.ready.slm.tools.SlmTrialActivator;
import com.welvitro.ready.slm.ui.ResetPasswordDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one instance serves as token manager, authenticator, license source, notifier and trial
 * activator. Every operation reads the auth token from the shared auth dispatcher at call time, so
 * a login or logout changes what later calls send.
 */
public class DefaultTokenManager implements TokenManager, SlmAuthenticator, SlmCore,
		SlmLicenses, SlmNotifier, SlmTrialActivator {
	private static final Logger LOG = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
	/**
	 * The thread factory replaces %d with its own counter. The name identifies the refresh thread
	 * created by startLicenseUpdater.
	 */
	private static final String THREAD_NAME_FORMAT = "token-manager-license-updater-%d";
	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands out a
	 * reference to an instance that is only partly built.
	 */
	private static volatile DefaultTokenManager instance = null;

	/**
	 * A single counter is shared by the error emulator and every license dispatcher built by the
	 * factory.
	 */
	private final IdleCounter idleCounter;

	/**
	 * Modules whose product is SlmProduct.None are left out, so only these modules get dispatchers
	 * and appear in getLicenseStatuses.
	 */
	private List<LicensedModule> licensedModules;
	/**
	 * Stays null unless the slmEmulateApiError system property has content. It is handed to the
	 * dispatcher factory either way.
	 */
	private ErrorEmulator errorEmulator;

	private AuthTokenDispatcher authTokenDispatcher;
	private UserProfileDispatcher userProfileDispatcher;
	/**
	 * Keyed by LicensedModule.getModernName(). Each lookup checks containsKey first, because
	 * modules without a dispatcher are treated as having no license. createDispatchers replaces
	 * the whole map on restart.
	 */
	private Map<String, LicenseTokenDispatcher> tokenDispatchers;

	private FingerprintTokenDispatcher fingerprintDispatcher;
	/**
	 * Read by the error processors to decide whether to prompt. restart adds
	 * IGNORE_ACQUIRE_LICENSE_ERRORS only for the span of manager initialization.
	 */
	private final EnumSet<NotificationRule> notificationRules = EnumSet.noneOf(NotificationRule.class);
	private final SlmCommandProcessor commandProcessor;

	/**
	 * Null until the first schedulePinging call and again after stopLicenseUpdater, so it is
	 * created on demand.
	 */
	private ScheduledExecutorService updateExecutor;
	/**
	 * Holds the dispatchers that already have a periodic runner, so schedulePinging never queues a
	 * second runner for the same dispatcher until the updater is stopped.
	 */
	private Set<LicenseTokenDispatcher> scheduledDispatchers;
	/**
	 * Serializes acquireLicense so that two callers cannot acquire the same module's token at the
	 * same time.
	 */
	private final Object acquisitionLock = new Object();

	/**
	 * Double-checked locking: the first caller runs the whole constructor under the class lock,
	 * including login and stored-license loading, which may reach the network and show dialogs.
	 * Later callers skip the lock entirely.
	 */
	public static TokenManager getInstance() {
		if(instance == null) {
			synchronized(DefaultTokenManager.class) {
				if(instance == null) {
					instance = new DefaultTokenManager();
				}
			}
		}

		return instance;
	}

	/**
	 * The order of steps matters here. The command processor must exist before initTokenServices,
	 * because checking stored licenses can schedule commands on it.
	 */
	private DefaultTokenManager() {
		EventBus.getEventBus().register(this);

		loadLicensedModules();

		idleCounter = new IdleCounter();
		// Error emulation is switched on by any non-empty value of the slmEmulateApiError system
		// property. The value itself is not read.
		if (StringUtils.hasContent(System.getProperty("slmEmulateApiError", ""))) {
			errorEmulator = new ErrorEmulator(idleCounter);
		}

		commandProcessor = LicenseBootstrap.getSlmToolsFactory().getCommandProcessor();
		initTokenServices();
	}

	/**
	 * Builds the module list from the license service, keeping the service's order and dropping
	 * modules whose product is None.
	 */
	private void loadLicensedModules() {
		licensedModules = new ArrayList<>();
		for(LicensedModule module : LicenseBootstrap.getLicenseService().getLicensedModules()) {
			if (!SlmProduct.None.equals(module.getSlmProduct())) {
				licensedModules.add(module);
			}
		}
	}

	/**
	 * The dispatchers are built in dependency order. The external-data token is acquired first,
	 * because the fingerprint is derived from it. The factory instance must be created before
	 * createDispatchers calls getInstance. Login happens before dispatchers load, so checkLicense
	 * gets the current auth token.
	 */
	private void initTokenServices() {
		final ExternalDataTokenDispatcher externalDataDispatcher = new ExternalDataTokenDispatcher();
		externalDataDispatcher.acquireToken(null);
		fingerprintDispatcher = new FingerprintTokenDispatcher(externalDataDispatcher.getToken());

		userProfileDispatcher = new UserProfileDispatcher();
		authTokenDispatcher = new DefaultAuthTokenDispatcher(fingerprintDispatcher,
				userProfileDispatcher, externalDataDispatcher);

		LicenseTokenDispatcherFactory.createInstance(fingerprintDispatcher);

		// Calls login with requested=false and forceReacquire=false. That does no remote validity
		// check, acquiring a token only if it is missing, disabled or corrupted, and on failure it
		// shows a dialog instead of queuing a login prompt.
		if(hasStoredAuthToken() || LicenseBootstrap.getTemporaryAccessParams().isSpecified()) {
			this.login(false, false);
		}

		createDispatchers();
		loadStoredLicenses();
		// Runs last, so the background check sees the dispatchers and can log out, and thereby
		// release them, if the token proves invalid.
		verifyAuthTokenAsync();
	}

	/**
	 * Replaces the dispatcher map with fresh dispatchers for the current module list. Runners
	 * scheduled for the old dispatchers are only stopped if stopLicenseUpdater ran first, as it
	 * does in restart.
	 */
	private void createDispatchers() {
		tokenDispatchers = LicenseTokenDispatcherFactory
				.getInstance()
				.createDispatchers(licensedModules, idleCounter, errorEmulator);
	}

	/**
	 * With temporary access parameters present, stored tokens are not loaded or scheduled.
	 * Licenses then come only through acquireLicense.
	 */
	private void loadStoredLicenses() {
		if (LicenseBootstrap.getTemporaryAccessParams().isSpecified()) {
			return;
		}

		for(LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
			checkLicense(dispatcher);
		}
	}

	/**
	 * Releases every module without reporting. An IOException from a dispatcher is absorbed by
	 * releaseDispatcherLicense, so the loop always reaches every dispatcher.
	 */
	private void releaseAllLicenses() {
		for (LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
			releaseDispatcherLicense(dispatcher, false);
		}
	}

	/**
	 * Only dispatchers of the generic type have their license removed. Other types keep their
	 * tokens when the auth token is removed at logout.
	 */
	private void removeGenericLicenses() {
		AuthToken authToken = authTokenDispatcher.getToken();
		for (LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
			if (dispatcher.getType() == LicenseTokenDispatcher.LicenseTokenDispatcherType.GENERIC_TOKEN_DISPATCHER) {
				dispatcher.removeLicense(authToken);
			}
		}
	}

	/**
	 * Nothing is checked when there is no auth token or no dispatcher. Otherwise a new thread
	 * validates the token remotely, and on failure it calls logout, which runs shutdown(false) on
	 * that thread.
	 */
	private void verifyAuthTokenAsync() {
		AuthToken authToken = authTokenDispatcher.getToken();
		if(authToken == null) {
			return;
		}

		if(tokenDispatchers.isEmpty()) {
			return;
		}

		Thread lookupThread = new Thread(() -> {
			if(!authTokenDispatcher.isTokenValid(true)) {
				LOG.info("The authorization token is missing or invalid.");
				logout();
			}
		});

		lookupThread.start();
	}

	/**
	 * Loads the stored token with the current auth token. A valid license starts periodic refresh.
	 * A token that exists but is indeterminate instead queues an acquire command with the flag set
	 * to false.
	 */
	private void checkLicense(LicenseTokenDispatcher dispatcher) {
		AuthToken authToken = authTokenDispatcher.getToken();
		dispatcher.loadToken(authToken);

		License license = getValidLicense(dispatcher);
		if(license != null) {
			schedulePinging(dispatcher);
		} else {
			LicenseToken token = dispatcher.getToken();
			if(token != null && token.isIndeterminate()) {
				// we have SLM license token, but without license
				commandProcessor.scheduleCommand(
						new AcquireLicenseTokenCommand(dispatcher.getLicensedModule(), false));
			}
		}
	}

	/**
	 * Returns null in three cases: no token, a token that fails the remote validity check, or one
	 * whose license cannot be read (that failure is logged at debug level only).
	 */
	private License getValidLicense(LicenseTokenDispatcher dispatcher) {
		LicenseToken token = dispatcher.getToken();
		if(token == null) {
			return null;
		}

		if(!dispatcher.isTokenValid(true)) {
			return null;
		}

		License license = null;
		try {
			license = token.getLicense();
		} catch(InvalidLicenseTokenException e) {
			LOG.debug(e.getMessage(), e);
		}

		return license;
	}

	/**
	 * Starts the updater lazily, then schedules one runner per dispatcher. For example, a ping
	 * interval of -1 becomes 60, so the first refresh comes 60 s after scheduling and each later
	 * one 60 s after the previous run ends. With -2 no runner is queued and the dispatcher is not
	 * recorded, so later calls check again. Any other value is used as seconds.
	 * scheduleWithFixedDelay rejects zero or negative values with IllegalArgumentException.
	 */
	private void schedulePinging(LicenseTokenDispatcher dispatcher) {
		if(scheduledDispatchers == null || updateExecutor == null) {
			startLicenseUpdater();
		}

		boolean alreadyScheduled = scheduledDispatchers.contains(dispatcher);
		if(alreadyScheduled) {
			return;
		}

		LicenseToken token = dispatcher.getToken();
		if(token == null) {
			return;
		}

		// -1 falls back to a 60 second interval, -2 disables pinging
		int interval = token.getPingInterval();
		if (interval == -1) {
			interval = 60;
		}

		if (interval != -2) {
			LicenseTokenUpdateRunner runner = new LicenseTokenUpdateRunner(dispatcher);
			updateExecutor.scheduleWithFixedDelay(runner, interval, interval, TimeUnit.SECONDS);
			scheduledDispatchers.add(dispatcher);
		}
	}

	/**
	 * Returns the dispatcher's answer. An IOException counts as released (true), so callers carry
	 * on even when the server cannot be reached.
	 */
	private boolean releaseDispatcherLicense(LicenseTokenDispatcher dispatcher, boolean report) {
		try {
			AuthToken authToken = authTokenDispatcher.getToken();
			return dispatcher.releaseLicense(authToken, report);
		} catch(IOException e) {
			return true;
		}
	}

	// trial activation helpers

	private boolean ensureTrialToken(int productId) {
		AuthToken authToken = authTokenDispatcher.getToken();

		if(authToken == null || authToken.isDisabled()) {
			authTokenDispatcher.releaseToken();
			try {
				authTokenDispatcher.acquireTrialToken(productId);
			} catch(UnableToAuthorizeException | IOException e) {
				String errorText = "Unable to start the trial.";
				String message = e.getMessage();
				commandProcessor.scheduleCommand(new PromptForStartTrialCommand(errorText, message, productId, authTokenDispatcher));
				return false;
			}
		}

		return authTokenDispatcher.isTokenValid(true);
	}

	// threading

	private void startLicenseUpdater() {
		updateExecutor = Executors.newSingleThreadScheduledExecutor(
				new ThreadFactoryBuilder()
						.setNameFormat(THREAD_NAME_FORMAT)
						.build());
		scheduledDispatchers = new HashSet<>();
	}

	/**
	 * shutdown lets a running refresh finish. Under the default policy of the JDK scheduled
	 * executor, periodic runners do not run again after shutdown. Nulling both fields makes the
	 * next schedulePinging build a fresh executor and set.
	 */
	private void stopLicenseUpdater() {
		if(updateExecutor != null) {
			updateExecutor.shutdown();
			updateExecutor = null;
		}

		if(scheduledDispatchers != null) {
			scheduledDispatchers.clear();
			scheduledDispatchers = null;
		}
	}

	/**
	 * Releases without reporting and ignores IOException. Used when another license provider takes
	 * over a module.
	 */
	private void releaseLicenseQuietly(LicenseTokenDispatcher dispatcher) {
		try {
			dispatcher.releaseLicense(authTokenDispatcher.getToken(), false);
		} catch (IOException ignored) {
			// ignored
		}
	}

	/**
	 * Ignores updates from the SLM provider itself. An update from another provider for the bundle
	 * releases every dispatcher's license. For a single module, it releases just the dispatcher
	 * keyed by that module's modern name, if there is one.
	 */
	@Handler
	public void handleLicenseUpdated(LicenseUpdatedMessage message) {
		String providerName = message.getLicenseProviderName();
		if (LicenseProvider.SLM.getName().equals(providerName)) {
			return;
		}

		String slmModuleName = message.getLicensedModuleName();
		LicensedModule slmModule = LicensedModule.getLicensedModuleForName(slmModuleName);
		if(slmModule == null) {
			return;
		}

		if(slmModule.equals(LicensedModule.ReadyAPIBundle)) {
			for(LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
				releaseLicenseQuietly(dispatcher);
			}
		} else {
			String modernName = slmModule.getModernName();
			if(tokenDispatchers.containsKey(modernName)) {
				LicenseTokenDispatcher dispatcher = tokenDispatchers.get(modernName);
				releaseLicenseQuietly(dispatcher);
			}
		}
	}

	@Override
	public boolean hasStoredAuthToken() {
		return authTokenDispatcher.hasStoredToken();
	}

	@Override
	public boolean isAuthTokenValid() {
		return authTokenDispatcher.isTokenValid(true);
	}

	@Override
	public boolean isTemporaryAccessUsed() {
		// Temporary tokens come from temporary access parameters. logout also clears those
		// parameters when such a token is active.
		AuthToken authToken = authTokenDispatcher.getToken();
		return authToken != null && authToken.isTemporary();
	}

	@Override
	public void login(boolean requested, boolean forceReacquire) {
		try {
			AuthToken currentToken = authTokenDispatcher.getToken();
			boolean tokenValid = false;
			if(!forceReacquire || authTokenDispatcher.isTokenValid(true)) {
				tokenValid = true;
			}

			if(currentToken == null || !tokenValid || currentToken.isDisabled() || currentToken.isCorrupted()) {
				authTokenDispatcher.acquireToken(forceReacquire);
				UserProfile profile = getCurrentUser();
				if(profile != null) {
					LOG.info(String.format("%s has logged in.", profile.getDisplayName()));
				}
			}
		} catch(UnableToAuthorizeException | IOException e) {
			authTokenDispatcher.releaseToken();
			String errorText = "Unable to log in.";
			String message = e.getMessage();
			if(requested) {
				commandProcessor.scheduleCommand(new PromptForLoginCommand(errorText, message, authTokenDispatcher, tokenDispatchers.values()));
			} else {
				XDialogs dialogs = UISupport.getDialogs();
				String logText = String.format("%s\n\n%s", errorText, message);
				LOG.error(logText);
				dialogs.showErrorMessage(logText);
			}
		}
	}

	@Override
	public void logout() {
		AuthToken token = authTokenDispatcher.getToken();
		if(token != null) {
			UserProfile profile = getCurrentUser();
			if(profile != null) {
				LOG.info(String.format("%s has logged out.", profile.getDisplayName()));
			}

			if(token.isTemporary()) {
				LicenseBootstrap.getTemporaryAccessParams().clear();
			}
		}

		shutdown(false);
	}

	@Override
	public UserProfile getCurrentUser() {
		UserProfile profile = userProfileDispatcher.getToken();
		if(profile == null) {
			AuthToken authToken = authTokenDispatcher.getToken();
			UserProfileDispatcher.Params params = new UserProfileDispatcher.Params();
			params.setAuthToken(authToken);
			params.setShouldLoadOnly(BaseService.hasConnectionIssues());
			userProfileDispatcher.refreshToken(params);
			profile = userProfileDispatcher.getToken();
		}

		return profile;
	}

	@Override
	public void changePassword() {
		XDialogs dialogs = UISupport.getDialogs();

		AuthToken token = authTokenDispatcher.getToken();
		if(token == null || token.isDisabled()) {
			dialogs.showErrorMessage("You have to be logged in to change the password.");
			return;
		}

		ResetPasswordDialog dlg = new ResetPasswordDialog();
		dlg.setVisible(true);

		String newPassword = dlg.getNewPassword();
		String oldPassword = dlg.getOldPassword();
		if(StringUtils.isNullOrEmpty(newPassword) || StringUtils.isNullOrEmpty(oldPassword)) {
			return;
		}

		UserService service = new DefaultUserService();
		try {
			service.changePassword(token, oldPassword, newPassword);
		} catch(IOException | TokenException e) {
			dialogs.showErrorMessage("Unable to change the password.");
			return;
		}

		dialogs.showInfoMessage("Your password has been changed successfully.");
	}

	@Override
	public void resetPassword() {
		XDialogs dialogs = UISupport.getDialogs();

		AuthToken token = authTokenDispatcher.getToken();
		if(token == null || token.isDisabled()) {
			dialogs.showErrorMessage("You have to be logged in to reset the password.");
			return;
		}

		boolean confirmResult = dialogs.confirm("Do you want to reset your password?", "Reset Password");
		if(!confirmResult) {
			return;
		}

		UserService service = new DefaultUserService();
		try {
			service.resetPassword(token);
		} catch(IOException | TokenException e) {
			dialogs.showErrorMessage("Unable to reset the password.");
			return;
		}

		dialogs.showInfoMessage("Your password has been reset successfully.\n" +
				"Check your mailbox for further instructions.");
	}

	@Override
	public void restart() {
		stopLicenseUpdater();
		if(commandProcessor instanceof CommandProcessorController) {
			((CommandProcessorController)commandProcessor).restart();
		}

		createDispatchers();
		loadStoredLicenses();
		addNotificationRule(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
		try {
			LicenseBootstrap.initializeSlmLicenseManagers(true);
		} finally {
			removeNotificationRule(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS);
		}
	}

	@Override
	public void shutdown(boolean aboutToExit) {
		if(aboutToExit && commandProcessor instanceof CommandProcessorController) {
			((CommandProcessorController)commandProcessor).shutdown();
		}

		stopLicenseUpdater();

		AuthToken currentToken = authTokenDispatcher.getToken();
		if(currentToken != null) {
			// a temporary token, or any token when the app exits, is released;
			// otherwise the token is removed
			if(currentToken.isTemporary() || aboutToExit) {
				releaseAllLicenses();
				authTokenDispatcher.releaseToken();
			} else {
				removeGenericLicenses();
				authTokenDispatcher.removeToken();
			}
		}

		if(!aboutToExit) {
			for(LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
				notifyAboutLicenseLost(dispatcher.getLicensedModule(), LicenseLostMessage.Reason.USER_LOGOUT);
			}

			commandProcessor.scheduleLicenseCheck();
		}
	}

	@Override
	public boolean activateTrialLicenses(String key) {
		if(!StringUtils.hasContent(key)) {
			return false;
		}

		boolean allowListActivationAvailable = LicenseUtil.isTrialActivationAvailable(LicensedModule.SoapUIPro);
		if (!allowListActivationAvailable) {
			String errorMessage = SlmMessages.ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT;
			LOG.error(errorMessage);
			UISupport.getDialogs().showErrorMessage(errorMessage);
			LicenseBootstrap.clearDownloadKey();
			return false;
		}

		ActivateTrialLicensesErrorProcessor errorProcessor = new ActivateTrialLicensesErrorProcessor();
		try {
			authTokenDispatcher.acquireTrialToken(key);
		} catch (LicenseActivatedAlreadyException e) {
			errorProcessor.handleAlreadyActivated(e);
		} catch (UnknownProductException e) {
			errorProcessor.handleUnknownProduct(e);
		} catch (UserExistsException e) {
			errorProcessor.handleUserExists(e);
		} catch (IOException e) {
			errorProcessor.handleIOException(e);
		} catch (UnableStartTrialException e) {
			errorProcessor.handleTrialStartFailed(e);
		}

		if (errorProcessor.isFailed()) {
			if (!errorProcessor.getResult()) {
				LicenseBootstrap.clearDownloadKey();
			}

			LOG.debug("Unable to activate the trial account");
			return false;
		}

		LOG.debug("The trial account is successfully activated");
		LicenseBootstrap.clearDownloadKey();

		return true;
	}

	@Override
	public List<LicensedModule> activateTrialLicenses(List<LicensedModule> modules) {
		List<LicensedModule> activatedModules = new ArrayList<>();

		int slmBundleId;
		if(modules.size() > 1) {
			slmBundleId = SlmProduct.Bundle.getId();
		} else if(modules.size() == 1) {
			slmBundleId = modules.get(0).getSlmProductId();
		} else {
			return activatedModules;
		}

		if (!ensureTrialToken(slmBundleId)) {
			return activatedModules;
		}

		TrialLicenseService service = new DefaultTrialLicenseService();
		for(LicensedModule module : modules) {
			boolean allowListActivationAvailable = LicenseUtil.isTrialActivationAvailable(module);
			if (!allowListActivationAvailable) {
				String errorMessage = String.format(
						"Unable to activate the trial license for %s.\n" +
						"Our records say that you might have used a trial or commercial license earlier.\n" +
						"Please contact %s for help.\n" +
						"%s",
						module.getModernName(),
						HttpUtils.prepareLink("Northwind Support", "https://support.northwind.example"),
						LicenseUtil.getTrialSupportLink(module)
				);
				LOG.error(errorMessage);
				UISupport.getDialogs().showErrorMessage(errorMessage);
				continue;
			}

			int productId = module.getSlmProductId();
			String moduleName = module.getModernName();

			try {
				String productVersion = LicenseBootstrap.getLicenseService().getProductInfo().getVersion();
				AuthToken authToken = authTokenDispatcher.getToken();
				service.activateLicense(productId, productVersion, authToken);
			} catch(LicenseActivatedAlreadyException e) {
				// swallow this one
			} catch(IOException | LicenseActivationFailedException e) {
				String message = e.getMessage();
				String errorText = String.format("Failed to get a trial license for %s.\n\n%s.", moduleName, message);
				LOG.error(errorText);
				UISupport.getDialogs().showErrorMessage(errorText);
				continue;
			}

			activatedModules.add(module);
		}

		return activatedModules;
	}

	@Override
	public boolean hasStoredLicenseTokens() {
		return tokenDispatchers.values()
				.stream()
				.anyMatch(TokenDispatcher::hasStoredToken);
	}

	@Override
	public License getLicense(LicensedModule module) {
		if(module == null) {
			return null;
		}

		String moduleNowName = module.getModernName();
		if(!tokenDispatchers.containsKey(moduleNowName)) {
			return null;
		}

		LicenseTokenDispatcher dispatcher = tokenDispatchers.get(moduleNowName);
		return getValidLicense(dispatcher);
	}

	@Override
	public void acquireLicense(LicensedModule module, boolean schedule) {
		if(module == null) {
			return;
		}

		String moduleNowName = module.getModernName();
		if(!tokenDispatchers.containsKey(moduleNowName)) {
			return;
		}

		synchronized (acquisitionLock) {
			if (isLicenseValid(module)) {
				return;
			}

			LicenseTokenDispatcher dispatcher = tokenDispatchers.get(moduleNowName);
			AcquireLicenseErrorProcessor errorProcessor = new AcquireLicenseErrorProcessor(dispatcher);

			try {
				AuthToken authToken = authTokenDispatcher.getToken();
				dispatcher.acquireToken(authToken);
			} catch (CorruptedTokenVerifierException e) {
				errorProcessor.handleCorruptedVerifier(e);
			} catch (IOException e) {
				errorProcessor.handleIOException(e);
			} catch (InvalidAuthTokenException e) {
				errorProcessor.handleInvalidAuth(e);
			} catch (NoLicenseFoundException e) {
				errorProcessor.handleNoLicenseFound(e);
			} catch (LicenseExpiredException e) {
				errorProcessor.handleLicenseExpired(e);
			} catch (ExpiredLicenseTokenException e) {
				errorProcessor.handleExpiredToken(e);
			} catch (InvalidLicenseTokenException e) {
				errorProcessor.handleInvalidLicenseToken(e);
			} catch (LockFailedException e) {
				errorProcessor.handleLockFailed(e);
			}

			if (errorProcessor.isFailed()) {
				return;
			}

			if (schedule) {
				notifyAboutLicenseAcquired(dispatcher.getLicensedModule());
			}

			schedulePinging(dispatcher);
		}
	}

	@Override
	public boolean releaseLicense(LicensedModule module, boolean report) {
		String moduleNowName = module.getModernName();
		return tokenDispatchers.containsKey(moduleNowName)
				? releaseDispatcherLicense(tokenDispatchers.get(moduleNowName), true)
				: true;
	}

	@Override
	public void enableLicense(LicensedModule slmModule) {
		AuthToken authToken = authTokenDispatcher.getToken();
		if(authToken == null) {
			return;
		}

		String moduleNowName = slmModule.getModernName();
		if(tokenDispatchers.containsKey(moduleNowName)) {
			LicenseTokenDispatcher dispatcher = tokenDispatchers.get(moduleNowName);

			LicenseToken token = dispatcher.getToken();
			if(token == null || !token.isDisabled()) {
				return;
			}

			dispatcher.removeLicense(authToken);
		}
	}

	@Override
	public void acquireLicenseKey() {
		LicenseKeyService service = new DefaultLicenseKeyService(fingerprintDispatcher);
		try {
			boolean result = service.acquireLicenseKey();
			if(result) {
				restart();
			}
		} catch (InvalidLicenseTokenException | CorruptedTokenVerifierException
				| ExpiredLicenseTokenException e) {
			String errorText = String.format("Failed to install the license key.\n\n%s", e.getMessage());
			LOG.error(errorText);
			UISupport.getDialogs().showErrorMessage(errorText);
		}
	}

	@Override
	public boolean hasAtLeastOneValidLicense() {
		for (LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
			LicenseToken token = dispatcher.getToken();
			if(token == null) {
				continue;
			}

			if(!token.isDisabled()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isLicenseValid(LicensedModule module) {
		License license = getLicense(module);
		if (license == null) {
			return false;
		}

		return license.getState().equals(License.LicenseState.VALID);
	}

	@Override
	public int getMinHoursTillExpiration() {
		int shortestHours = Integer.MAX_VALUE;
		Date currentDate = new Date();
		for(LicenseTokenDispatcher dispatcher : tokenDispatchers.values()) {
			LicenseToken token = dispatcher.getToken();
			if(token == null) {
				continue;
			}

			if(token.isDisabled() || token.isIndeterminate()) {
				continue;
			}

			Date expirationDate = token.getExpirationDate();
			long ms = expirationDate.getTime() - currentDate.getTime();
			int hours = (int) (ms / (60 * 60 * 1000));
			if(hours < 0) {
				continue;
			}

			shortestHours = Math.min(shortestHours, hours);
		}

		if(shortestHours == Integer.MAX_VALUE) {
			return 0;
		}

		return shortestHours;
	}

	@Override
	public Map<Integer, LicenseStatusInformation> getLicenseStatuses() {
		AuthToken authToken = authTokenDispatcher.getToken();
		if(authToken == null || authToken.isDisabled()) {
			return new HashMap<>();
		}

		Map<Integer, LicenseStatusInformation> result = new HashMap<>();
		LicenseTokenService service = new DefaultLicenseTokenService();
		for(LicensedModule module : licensedModules) {
			int key = module.getSlmProductId();

			LicenseStatusInformation data;
			try {
				data = service.getLicenseStatusInformation(key, authToken);
			} catch (InvalidAuthTokenException | IOException e) {
				String errorText = String.format("Failed to get a license status for %s.", module.getModernName());
				BaseService.logErrorWithExceptionAsReason(LOG, errorText, e);
				data = new LicenseStatusInformation(module.getSlmProduct());
			}

			result.put(key, data);
		}

		return result;
	}

	@Override
	public void addNotificationRule(NotificationRule rule) {
		notificationRules.add(rule);
	}

	@Override
	public void removeNotificationRule(NotificationRule rule) {
		notificationRules.remove(rule);
	}

	@Override
	public void notifyAboutLicenseLost(LicensedModule licensedModule, LicenseLostMessage.Reason reason) {
		LicenseManagerService managerService =
				LicenseBootstrap.getLicenseService().getLicenseManager(licensedModule);

		if (!(managerService instanceof SlmLicenseManager)) {
			return;
		}

		SlmLicenseManager slmLicenseManager = (SlmLicenseManager) managerService;
		if (slmLicenseManager.isSlmLicenseInitialized()) {
			slmLicenseManager.runtimeExpiration(false, reason);
		}
	}

	@Override
	public void notifyAboutLicenseAcquired(LicensedModule licensedModule) {
		LicenseManagerService managerService =
				LicenseBootstrap.getLicenseService().getLicenseManager(licensedModule);

		if (!(managerService instanceof SlmLicenseManager)) {
			return;
		}

		SlmLicenseManager slmLicenseManager = (SlmLicenseManager) managerService;
		String moduleNowName = licensedModule.getModernName();
		if(!tokenDispatchers.containsKey(moduleNowName)) {
			return;
		}

		LicenseToken token = tokenDispatchers.get(moduleNowName).getToken();
		License license = null;
		if (token != null) {
			try {
				license = token.getLicense();
			} catch (InvalidLicenseTokenException e) {
				// ignore
			}
		}

		slmLicenseManager.notifyOfSlmLicenseAcquired(license);
	}

	// inner classes

	private class LicenseTokenUpdateRunner implements Runnable {
		private final LicenseTokenDispatcher dispatcher;
		private final String failureMessage;

		private LicenseTokenUpdateRunner(LicenseTokenDispatcher dispatcher) {
			this.dispatcher = dispatcher;
			// Built once, so every failure log and prompt for this module uses the same title.
			failureMessage = String.format("Unable to refresh the license for %s.", dispatcher.getModuleName());
		}

		void logRefreshFailure(String reason) {
			LOG.debug(String.format("%s\n%s", failureMessage, reason));
		}

		@Override
		public void run() {
			// An indeterminate token is never refreshed. An acquire command is queued instead, on
			// every tick for as long as the token stays indeterminate.
			LicenseToken token = dispatcher.getToken();
			if(token != null && token.isIndeterminate()) {
				// let's try to download a new token
				commandProcessor.scheduleCommand(
						new AcquireLicenseTokenCommand(dispatcher.getLicensedModule()));
				return;
			}

			AuthToken authToken = authTokenDispatcher.getToken();
			try {
				// Refresh failures are mapped as follows. A corrupted verifier is only logged. An
				// invalid auth token prompts for login. Invalid, expired or revoked licenses offer
				// to acquire again. A missing lock queues a fresh acquire without asking.
				dispatcher.refreshToken(authToken);
			} catch(CorruptedTokenVerifierException e) {
				logRefreshFailure(e.getMessage());
			} catch(InvalidAuthTokenException e) {
				logRefreshFailure(e.getMessage());
				commandProcessor.scheduleCommand(new PromptForLoginCommand(
						failureMessage, e.getMessage(), authTokenDispatcher, tokenDispatchers.values()));
			} catch(InvalidLicenseTokenException | ExpiredLicenseTokenException |
					LicenseLockRevokedException | LicenseAssignmentRevokedException e) {
				logRefreshFailure(e.getMessage());
				commandProcessor.scheduleCommand(new PromptForAcquireLicenseCommand(
						dispatcher.getLicensedModule(), e.getReasonType(), failureMessage, e.getMessage(),
						"Would you like to try to acquire a license?"));
			} catch(LockNotFoundException e) {
				// acquire a new token
				commandProcessor.scheduleCommand(
						new AcquireLicenseTokenCommand(dispatcher.getLicensedModule()));
			}
		}
	}

	/**
	 * Holds the failed flag and a typed result that callers read after the try/catch. The dialogs
	 * object is captured when the processor is created, and the title heads every message it shows
	 * or logs.
	 */
	private class BaseErrorProcessor<T> {
		final String title;
		final XDialogs dialogs = UISupport.getDialogs();

		boolean failed = false;
		T result;

		BaseErrorProcessor(String title) {
			this.title = title;
		}

		void showError(String message) {
			dialogs.showErrorMessage(String.format("%s\n\n%s", title, message));
		}

		void logDebug(String message) {
			LOG.debug(String.format("%s\n%s", title, message));
		}

		void promptForLogin(String message) {
			commandProcessor.scheduleCommand(
					new PromptForLoginCommand(title, message, authTokenDispatcher, tokenDispatchers.values()));
		}

		void promptForAcquire(LicenseTokenDispatcher dispatcher, LicenseLostMessage.Reason reason,
							  String message) {
			commandProcessor.scheduleCommand(new PromptForAcquireLicenseCommand(
					dispatcher.getLicensedModule(), reason, title, message, "Would you like to try to acquire a license?"));
		}

		boolean isFailed() {
			return failed;
		}

		T getResult() {
			return result;
		}
	}

	/**
	 * Every handler sets failed before checking the notification rules, so acquireLicense returns
	 * early even when nothing is shown. IGNORE_ACQUIRE_LICENSE_ERRORS suppresses every follow-up
	 * action. The more specific rules cover only expiry and no-license cases.
	 */
	private class AcquireLicenseErrorProcessor extends BaseErrorProcessor<Void> {
		private final LicenseTokenDispatcher dispatcher;

		AcquireLicenseErrorProcessor(LicenseTokenDispatcher dispatcher) {
			super(String.format("Unable to get a license for the %s module.", dispatcher.getModuleName()));
			this.dispatcher = dispatcher;
		}

		private void reacquireLicense() {
			commandProcessor.scheduleCommand(new AcquireLicenseTokenCommand(dispatcher.getLicensedModule()));
		}

		void handleCorruptedVerifier(CorruptedTokenVerifierException e) {
			failed = true;
			logDebug(e.getMessage());
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			showError(e.getMessage());
			// The license check is queued only after the error dialog is shown. It is skipped
			// along with the dialog when errors are suppressed.
			commandProcessor.scheduleLicenseCheck();
		}

		void handleIOException(IOException e) {
			failed = true;
			BaseService.logErrorWithExceptionAsReason(LOG, title, e);
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			// A network error is logged as an error and retried by queuing a new acquire command.
			// No dialog is shown.
			reacquireLicense();
		}

		void handleInvalidAuth(InvalidAuthTokenException e) {
			failed = true;
			logDebug(e.getMessage());
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			promptForLogin(e.getMessage());
			// The login prompt and the acquire retry are both queued on the command processor, so
			// the retry is handled after the prompt.
			reacquireLicense();
		}

		void handleInvalidLicenseToken(InvalidLicenseTokenException e) {
			failed = true;
			logDebug(e.getMessage());
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			promptForAcquire(dispatcher, e.getReasonType(), e.getMessage());
		}

		void handleExpiredToken(ExpiredLicenseTokenException e) {
			failed = true;
			logDebug(e.getMessage());
			// Expired-token errors can be silenced by either the expired rule or the general rule.
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED)
					|| notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			promptForAcquire(dispatcher, e.getReasonType(), e.getMessage());
		}

		void handleNoLicenseFound(NoLicenseFoundException e) {
			failed = true;
			logDebug(e.getMessage());
			// No-license errors have their own suppression rule, besides the general one.
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_NO_LICENSE_FOUND)
					|| notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			showError(e.getMessage());
			commandProcessor.scheduleLicenseCheck();
		}

		void handleLockFailed(LockFailedException e) {
			failed = true;
			logDebug(e.getMessage());
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)) {
				return;
			}
			promptForAcquire(dispatcher, e.getReasonType(), e.getMessage());
		}

		void handleLicenseExpired(LicenseExpiredException e) {
			failed = true;
			logDebug(e.getMessage());
			if (notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_ERRORS)
					|| notificationRules.contains(NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED)) {
				return;
			}
			showError(e.getMessage());
			// Unlike the other handlers, an expired license triggers the expiration command
			// directly rather than offering to acquire a new license.
			commandProcessor.scheduleCommand(new PerformLicenseExpirationCommand(
					dispatcher.getLicensedModule(), e.getReasonType()));
		}
	}

	/**
	 * result starts false and only handleIOException sets it to true. activateTrialLicenses uses
	 * it to keep the download key after a network failure.
	 */
	private class ActivateTrialLicensesErrorProcessor extends BaseErrorProcessor<Boolean> {
		ActivateTrialLicensesErrorProcessor() {
			super("Unable to activate the trial license.");
			this.result = false;
		}

		void handleAlreadyActivated(LicenseActivatedAlreadyException e) {
			logDebug(e.getMessage());
			showError(e.getMessage());
			failed = true;
		}

		void handleUnknownProduct(UnknownProductException e) {
			logDebug(e.getMessage());
			failed = true;
		}

		void handleTrialStartFailed(UnableStartTrialException e) {
			logDebug(e.getMessage());
			failed = true;
		}

		void handleUserExists(UserExistsException e) {
			logDebug(e.getMessage());
			// This handler shows an information message rather than an error, and it still marks
			// the activation as failed.
			dialogs.showInfoMessage("Our records say you already have a Northwind account.\n" +
					"Please use your Northwind ID or SwaggerHub credentials to proceed.", "Start Trial");
			failed = true;
		}

		void handleIOException(IOException e) {
			logDebug(e.getMessage());
			// Sets the result to true so the download key is kept. No dialog is shown, only a
			// debug log.
			result = true;
			failed = true;
		}
	}
}
