/*
 * Manages license tokens for a list of licensed modules. It first builds a chain of token
 * dispatchers (external data, then fingerprint, user profile and auth), then a map of per-module
 * license dispatchers keyed by each module's modern name. Stored tokens are loaded or new ones
 * acquired, and refreshes run on a single lazily created background thread. login or
 * initDispatchers must run before most other methods, because these dereference the auth
 * dispatcher and license map they create. Acquire failures are sent by exception type to an error
 * processor that logs, may prompt, and reports whether to stop and why. shutdown stops the
 * updater, then removes or releases tokens depending on the auth token and whether the application
 * is exiting.
 */
package com.welvitro.ready.license.slm.tokens;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ProductIdentifier;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
import com.welvitro.ready.license.slm.Notifier;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.license.slm.exceptions.LicenseInUseException;
import com.welvitro.ready.license.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.license.slm.exceptions.TokenExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.license.slm.exceptions.UnexpectedLicenseServerErrorException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.DefaultAuthTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.auth.RefreshTokenService;
import com.welvitro.ready.license.slm.tokens.auth.TemporalAuthTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseKeyTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.LicenseTokenDispatcherFactory;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.license.slm.tokens.user.UserProfileDispatcher;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.license.util.QuadFunction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTokenManager {
    /**
     * The thread factory builder fills %d with a running counter, so the first updater thread is
     * named token-manager-license-updater-0.
     */
    private static final String THREAD_NAME_FORMAT_LICENSE_UPDATER = "token-manager-license-updater-%d";
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    /**
     * One instance is passed to every license dispatcher the factory creates, so all of them share
     * this counter for the manager's lifetime.
     */
    private final IdleCounter idleCounter;
    /**
     * Serializes the body of acquireLicense across callers, including the updater thread. Java
     * monitors are reentrant, so the connection-retry path, which calls acquireLicense again from
     * inside the block, does not block itself.
     */
    private final Object acquireLicenseLock = new Object();
    private final ProductIdentifier productIdentifier;
    private final List<LicensedModule> licensedModules;
    private final Notifier slmNotifier;
    /**
     * Kept so that both dispatcher-creation paths hand the factory the same service creator; only
     * the URL provider varies between calls.
     */
    private final Function<SlmUrlProvider, DefaultLicenseTokenService> defaultLicenseTokenServiceCreator;
    /**
     * Asks the user a yes/no question; calls here pass message, reason, question and title in that
     * order, and true means proceed.
     */
    private final QuadFunction<String, String, String, String, Boolean> shouldAcquireLicenseFunction;
    /**
     * Null until initializeTokenDispatchers runs; the in-memory flag can make it the temporal
     * subclass instead.
     */
    private DefaultAuthTokenDispatcher authTokenDispatcher;

    private UserProfileDispatcher userProfileDispatcher;
    /**
     * Replaced as a whole each time dispatchers are created; lookups elsewhere use
     * LicensedModule.getModernName() as the key.
     */
    private Map<String, LicenseTokenDispatcher> licenseTokenDispatchers = new HashMap<>();
    private FingerprintTokenDispatcher fingerprintTokenDispatcher;
    /**
     * Created together with scheduledDispatchers in startLicenseUpdater and set back to null
     * together in stopLicenseUpdater.
     */
    private ScheduledExecutorService licenseUpdater;
    /**
     * Records which dispatchers already have a periodic update, so scheduleLicenseUpdate never
     * queues a second one for the same dispatcher.
     */
    private Set<LicenseTokenDispatcher> scheduledDispatchers;
    private final DefaultLicenseLostHandler defaultLicenseLostHandler;

    /**
     * Registers this instance on the shared event bus during construction, before the module list,
     * product identifier and lost-license handler are assigned.
     */
    public DefaultTokenManager(List<LicensedModule> licensedModules,
                               ProductIdentifier productIdentifier,
                               Notifier slmNotifier,
                               Function<SlmUrlProvider, DefaultLicenseTokenService> defaultLicenseTokenServiceCreator,
                               QuadFunction<String, String, String, String, Boolean> shouldAcquireLicense,
                               DefaultLicenseLostHandler defaultLicenseLostHandler) {
        this.slmNotifier = slmNotifier;
        this.defaultLicenseTokenServiceCreator = defaultLicenseTokenServiceCreator;
        this.shouldAcquireLicenseFunction = shouldAcquireLicense;
        ReadyApiEventBus eventBus = EventBus.getEventBus();
        eventBus.register(this);
        this.licensedModules = licensedModules;
        this.productIdentifier = productIdentifier;
        idleCounter = new IdleCounter();
        this.defaultLicenseLostHandler = defaultLicenseLostHandler;
    }

    /**
     * Builds dispatchers in dependency order. The external data token is acquired first, with null
     * parameters, so it can seed the fingerprint dispatcher, and the auth dispatcher then takes
     * all three. In-memory mode selects the temporal auth dispatcher, which is not given the
     * refresh token service. Every call replaces all dispatchers built by an earlier call.
     */
    void initializeTokenDispatchers(SlmUrlProvider slmUrlProvider,
                                    Function<AuthToken, Integer> checkFn,
                                    Function<AuthToken, UserProfile> rawUserProfileFn,
                                    boolean inMemory,
                                    Supplier<Optional<RefreshTokenService>> refreshTokenService) {
        ExternalDataTokenDispatcher externalDataTokenDispatcher = new ExternalDataTokenDispatcher();
        externalDataTokenDispatcher.acquireToken(null);
        fingerprintTokenDispatcher = new FingerprintTokenDispatcher(externalDataTokenDispatcher.getToken(),
                productIdentifier::getVersion);
        userProfileDispatcher = new UserProfileDispatcher(rawUserProfileFn);
        authTokenDispatcher = inMemory
            ? new TemporalAuthTokenDispatcher(fingerprintTokenDispatcher,
                userProfileDispatcher, externalDataTokenDispatcher, checkFn)
            : new DefaultAuthTokenDispatcher(fingerprintTokenDispatcher,
                userProfileDispatcher, externalDataTokenDispatcher, checkFn, refreshTokenService);

        // The factory singleton must exist before createLicenseTokenDispatchers, which reads it
        // back through getInstance.
        LicenseTokenDispatcherFactory.createInstance(fingerprintTokenDispatcher);
        createLicenseTokenDispatchers(slmUrlProvider, defaultLicenseTokenServiceCreator);
    }

    /**
     * Rebuilds only the license dispatcher map against a new URL provider, using the stored
     * service creator; the auth, fingerprint and profile dispatchers are kept.
     */
    public void createLicenseTokenDispatchers(SlmUrlProvider slmUrlProvider) {
        LicenseTokenDispatcherFactory licenseTokenDispatcherFactory = LicenseTokenDispatcherFactory.getInstance();
        licenseTokenDispatchers = licenseTokenDispatcherFactory.createDispatchers(licensedModules, idleCounter, slmUrlProvider, defaultLicenseTokenServiceCreator);
    }

    /**
     * Gives the whole hours until the soonest expiry among tokens that are present, not disabled
     * and not indeterminate. HOURS.between truncates, so tokens due in 30h and 5h40m give 30 and
     * 5, and the result is 5. Already expired tokens produce negative values and are dropped, and
     * 0 is returned when nothing remains.
     */
    public int getMinHoursTillTokenExpiration() {
        Instant nowInstant = new Date().toInstant();
        return licenseTokenDispatchers.values().stream()
                .map(TokenDispatcher::getToken)
                .filter(token -> token != null && !token.isDisabled() && !token.isIndeterminate())
                .mapToInt(token -> (int) ChronoUnit.HOURS.between(nowInstant, token.getExpirationDate().toInstant()))
                .filter(hours -> hours >= 0)
                .min()
                .orElse(0);
    }

    /**
     * initializeTokenDispatchers uses this with the stored creator field, so its result matches
     * the public overload.
     */
    private void createLicenseTokenDispatchers(SlmUrlProvider slmUrlProvider, Function<SlmUrlProvider, DefaultLicenseTokenService> defaultLicenseTokenServiceCreator) {
        LicenseTokenDispatcherFactory licenseTokenDispatcherFactory = LicenseTokenDispatcherFactory.getInstance();
        licenseTokenDispatchers = licenseTokenDispatcherFactory.createDispatchers(licensedModules, idleCounter, slmUrlProvider, defaultLicenseTokenServiceCreator);
    }

    /**
     * The bound method reference captures the dispatcher present at this call, so it must follow
     * initialization. A supplier obtained earlier keeps reading the old dispatcher after a
     * re-initialization, but it reads that dispatcher's current token on every get.
     */
    public Supplier<FingerprintToken> getFingerprintTokenSupplier() {
        return fingerprintTokenDispatcher::getToken;
    }

    /**
     * False for an empty map; true as soon as any module's dispatcher reports a connection
     * problem.
     */
    public boolean hasConnectionIssues() {
        return licenseTokenDispatchers.values().stream()
                .anyMatch(LicenseTokenDispatcher::hasConnectionIssues);
    }

    /**
     * Modules are loaded in HashMap iteration order, which is unspecified; each load may acquire,
     * schedule and notify independently.
     */
    public void loadLicenseTokens() {
        for (LicenseTokenDispatcher licenseTokenDispatcher : licenseTokenDispatchers.values()) {
            loadLicense(licenseTokenDispatcher);
        }
    }

    public List<LicensedModule> getLicensedModules() {
        return licensedModules;
    }

    /**
     * Non-permanent release of every module; the per-module result is discarded.
     */
    private void releaseLicenseTokens() {
        for (LicenseTokenDispatcher licenseTokenDispatcher : licenseTokenDispatchers.values()) {
            releaseLicenseToken(licenseTokenDispatcher, false);
        }
    }

    /**
     * With allKinds false, license-key dispatchers are skipped and keep their tokens; shutdown
     * passes false, so only the other kinds are removed there. The same auth token, read once, is
     * passed to every removal.
     */
    public void removeLicenseTokens(boolean allKinds) {
        AuthToken authToken = authTokenDispatcher.getToken();
        for (LicenseTokenDispatcher licenseTokenDispatcher : licenseTokenDispatchers.values()) {
            boolean isKeySupport = licenseTokenDispatcher instanceof DefaultLicenseKeyTokenDispatcher;
            if (!allKinds && isKeySupport) {
                continue;
            }
            licenseTokenDispatcher.removeLicense(authToken);
        }
    }

    /**
     * Loads the stored token with the current auth token, then takes one of three paths. A valid
     * license schedules updates that acquire again on expiry, then notifies. An indeterminate
     * token triggers a fresh acquire with its own notification suppressed, then notifies with
     * whatever license that leaves, possibly null. Any other state notifies with a null license.
     */
    private void loadLicense(LicenseTokenDispatcher licenseTokenDispatcher) {
        AuthToken authToken = authTokenDispatcher.getToken();
        licenseTokenDispatcher.loadToken(authToken);
        License license = getLicense(licenseTokenDispatcher);
        if (license != null) {
            scheduleLicenseUpdate(licenseTokenDispatcher, true);
            slmNotifier.notifyOfSlmLicenseAcquired(license, licenseTokenDispatcher.getLicensedModule());
        } else {
            LicenseToken licenseToken = licenseTokenDispatcher.getToken();
            if (licenseToken != null && licenseToken.isIndeterminate()) {
                // When it succeeds, acquireLicense schedules this dispatcher itself, with
                // acquire-on-expiry turned off.
                acquireLicense(licenseTokenDispatcher.getLicensedModule(), false);
                slmNotifier.notifyOfSlmLicenseAcquired(getLicense(licenseTokenDispatcher), licenseTokenDispatcher.getLicensedModule());
            } else {
                slmNotifier.notifyOfSlmLicenseAcquired(license, licenseTokenDispatcher.getLicensedModule());
            }
        }
    }

    /**
     * Returns null when there is no token, when the dispatcher's isTokenValid(true) check fails,
     * or when the token cannot produce a license; that last case is only logged at debug level.
     */
    private License getLicense(LicenseTokenDispatcher licenseTokenDispatcher) {
        LicenseToken licenseToken = licenseTokenDispatcher.getToken();
        if (licenseToken == null) {
            return null;
        }
        if (!licenseTokenDispatcher.isTokenValid(true)) {
            return null;
        }
        License result = null;
        try {
            result = licenseToken.getLicense();
        } catch (InvalidLicenseTokenException e) {
            licenseLog.debug(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Starts the updater lazily on first use. It skips dispatchers that are already scheduled,
     * have no token, or report a ping interval of -2.
     */
    private void scheduleLicenseUpdate(LicenseTokenDispatcher licenseTokenDispatcher, boolean acquireTokenWhenExpired) {
        if (scheduledDispatchers == null || licenseUpdater == null) {
            startLicenseUpdater();
        }
        boolean isUpdateScheduled = scheduledDispatchers.contains(licenseTokenDispatcher);
        if (isUpdateScheduled) {
            return;
        }
        LicenseToken token = licenseTokenDispatcher.getToken();
        if (token == null) {
            return;
        }
        int pingInterval = token.getPingInterval();
        // -2 means the token is not updated periodically
        if (pingInterval == -2) {
            return;
        }
        // -1 selects the default interval, 60 seconds.
        if (pingInterval == -1) {
            pingInterval = 60;
        }
        // The runner gets acquireLicense to renew the token and the cancel callback to drop the
        // dispatcher from scheduledDispatchers and prompt when the license is lost.
        LicenseTokenUpdateRunner runner = new LicenseTokenUpdateRunner(licenseTokenDispatcher,
                acquireTokenWhenExpired, this::acquireLicense, this::cancelCheckForModuleAndPromptForLicense);
        // The first run comes after 15 seconds. With a fixed delay, the interval counts from the
        // end of one run to the start of the next, so with interval 60 a run that takes 5 seconds
        // starts the next one 65 seconds after the previous start.
        licenseUpdater.scheduleWithFixedDelay(runner, 15L, pingInterval, TimeUnit.SECONDS);
        // Recorded only after scheduling succeeds, so a repeated call returns at the contains
        // check above.
        scheduledDispatchers.add(licenseTokenDispatcher);
    }

    /**
     * Does nothing without an auth token or for an unknown module, and only removes a token that
     * is flagged disabled.
     */
    public void removeDisabledLicense(LicensedModule licensedModule) {
        AuthToken authToken = authTokenDispatcher.getToken();
        if (authToken == null) {
            return;
        }
        String moduleName = licensedModule.getModernName();
        if (licenseTokenDispatchers.containsKey(moduleName)) {
            LicenseTokenDispatcher licenseTokenDispatcher = licenseTokenDispatchers.get(moduleName);
            LicenseToken licenseToken = licenseTokenDispatcher.getToken();
            if (licenseToken != null && licenseToken.isDisabled()) {
                licenseTokenDispatcher.removeLicense(authToken);
            }
        }
    }

    /**
     * Permanent release; modules with no dispatcher in the map are ignored.
     */
    public void releaseLicense(LicensedModule licensedModule) {
        String moduleName = licensedModule.getModernName();
        if (licenseTokenDispatchers.containsKey(moduleName)) {
            LicenseTokenDispatcher licenseTokenDispatcher = licenseTokenDispatchers.get(moduleName);
            releaseLicenseToken(licenseTokenDispatcher, true);
        }
    }

    /**
     * An IOException is logged at debug level and yields true, the same value as a release that
     * reports true; no exception reaches the caller.
     */
    private boolean releaseLicenseToken(LicenseTokenDispatcher tokenDispatcher, boolean isPermanently) {
        try {
            AuthToken authToken = authTokenDispatcher.getToken();
            return tokenDispatcher.releaseLicense(authToken, isPermanently);
        } catch (IOException e) {
            licenseLog.debug(e.getMessage(), e);
            return true;
        }
    }

    /**
     * A single thread runs every scheduled update, so updates for different modules never overlap
     * each other.
     */
    private void startLicenseUpdater() {
        ThreadFactory updaterThreadFactory = new ThreadFactoryBuilder().setNameFormat(THREAD_NAME_FORMAT_LICENSE_UPDATER).build();
        licenseUpdater = Executors.newSingleThreadScheduledExecutor(updaterThreadFactory);
        scheduledDispatchers = new HashSet<>();
    }

    /**
     * shutdown lets a running update finish, but with the executor's default policy, periodic
     * tasks do not run again. Clearing both fields makes the next scheduleLicenseUpdate build a
     * new executor and an empty set.
     */
    private void stopLicenseUpdater() {
        if (licenseUpdater != null) {
            licenseUpdater.shutdown();
            licenseUpdater = null;
        }
        if (scheduledDispatchers != null) {
            scheduledDispatchers.clear();
            scheduledDispatchers = null;
        }
    }

    /**
     * Returns at once if the auth token validates. The prompt runs on the Swing event thread and
     * blocks the caller until the user answers. Declining removes the auth token. Accepting
     * removes it and acquires a new one, and a failure opens the dialog again.
     */
    private void showErrorDialog(Supplier<AuthToken> tokenSupplier) {
        if (authTokenDispatcher.isTokenValid(true)) {
            return;
        }
        Runnable loginPrompt = () -> {
            XDialogs dialogs = UISupport.getDialogs();
            // The message joins a fixed headline, the auth token's indeterminate-state error and
            // the question, separated by blank lines.
            boolean shouldLogin = dialogs.confirm(String.format("%s\n\n%s\n\n%s", "Unable to log in to SmartBear License Management.",
                    authTokenDispatcher.getToken().getIndeterminateStateError(), "Would you like to log in to proceed?"), "Login Required");
            if (shouldLogin) {
                try {
                    authTokenDispatcher.removeToken();
                    authTokenDispatcher.acquireToken(tokenSupplier, true);
                } catch (Exception e) {
                    showErrorDialog(tokenSupplier);
                }
            } else {
                authTokenDispatcher.removeToken();
            }
        };
        try {
            // On the event thread the prompt runs directly, because invokeAndWait throws an Error
            // when called from that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                loginPrompt.run();
            } else {
                SwingUtilities.invokeAndWait(loginPrompt);
            }
        } catch (InterruptedException | InvocationTargetException e) {
            // InvocationTargetException wraps anything the prompt itself threw, so such failures,
            // like interruption, lead to the dialog being shown again.
            showErrorDialog(tokenSupplier);
        }
    }

    /**
     * Same as the five-argument overload, with a supplier that always returns an empty Optional as
     * the refresh token service.
     */
    public void initDispatchers(SlmUrlProvider slmUrlProvider,
                                Function<AuthToken, Integer> checkFn,
                                Function<AuthToken, UserProfile> rawUserProfileFn,
                                boolean inMemory) {
        initDispatchers(slmUrlProvider, checkFn, rawUserProfileFn, inMemory, Optional::empty);
    }

    /**
     * Rebuilds every dispatcher and then loads stored license tokens for all modules, without any
     * login prompt or auth token acquisition.
     */
    public void initDispatchers(SlmUrlProvider slmUrlProvider,
                                Function<AuthToken, Integer> checkFn,
                                Function<AuthToken, UserProfile> rawUserProfileFn,
                                boolean inMemory,
                                Supplier<Optional<RefreshTokenService>> refreshTokenService) {
        initializeTokenDispatchers(slmUrlProvider, checkFn, rawUserProfileFn, inMemory, refreshTokenService);
        loadLicenseTokens();
    }

    /**
     * Same as the seven-argument overload, without a refresh token service.
     */
    public void login(boolean isExternalCheckNeeded, Supplier<AuthToken> authTokenSupplier,
                      SlmUrlProvider slmUrlProvider, Function<AuthToken, Integer> checkFn,
                      Function<AuthToken, UserProfile> rawUserProfileFn, boolean inMemory) {
        login(isExternalCheckNeeded, authTokenSupplier, slmUrlProvider, checkFn,
                rawUserProfileFn, inMemory, Optional::empty);
    }

    /**
     * Rebuilds dispatchers and then handles the stored auth token, without loading license tokens.
     * An indeterminate token opens the login dialog. Otherwise, a present token is kept and its
     * refresh scheduled, and it is only validated when isExternalCheckNeeded is true. A missing or
     * invalid token is replaced through authTokenSupplier. For example, with the flag false and
     * any stored token, only the refresh is scheduled.
     */
    public void login(boolean isExternalCheckNeeded, Supplier<AuthToken> authTokenSupplier,
                      SlmUrlProvider slmUrlProvider, Function<AuthToken, Integer> checkFn,
                      Function<AuthToken, UserProfile> rawUserProfileFn, boolean inMemory,
                      Supplier<Optional<RefreshTokenService>> refreshTokenService) {
        initializeTokenDispatchers(slmUrlProvider, checkFn, rawUserProfileFn, inMemory, refreshTokenService);
        AuthToken token = authTokenDispatcher.getToken();
        if (token != null && token.isIndeterminate()) {
            showErrorDialog(authTokenSupplier);
        } else {
            try {
                boolean isTokenValid = !isExternalCheckNeeded || authTokenDispatcher.isTokenValid(true);
                if (token != null && isTokenValid) {
                    authTokenDispatcher.scheduleAuthTokenRefresh();
                } else {
                    authTokenDispatcher.acquireToken(authTokenSupplier, true);
                }
            } catch (UnableToAuthorizeException | IOException e) {
                if (!UISupport.isHeadless()) {
                    UISupport.showErrorMessage("Unable to login: " + e.getMessage());
                }
                throw new TokenExceptionUnchecked(e.getMessage(), e);
            }
        }
    }

    /**
     * The user is logged only when both an auth token and a profile exist; getCurrentUser may
     * fetch the profile first. Auth token refresh is cancelled before shutdown(false), which then
     * removes a non-temporary auth token.
     */
    public void logout() {
        AuthToken authToken = authTokenDispatcher.getToken();
        if (authToken != null) {
            UserProfile currentUser = getCurrentUser();
            if (currentUser != null) {
                licenseLog.info(String.format("%s has logged out.", currentUser.getDisplayName()));
            }
        }
        authTokenDispatcher.cancelAuthTokenRefresh();
        shutdown(false);
    }

    /**
     * Returns null before initialization. When no profile is cached, it refreshes one from the
     * current auth token and reads it again. The returned profile gets a supplier that reads the
     * auth dispatcher's token at each call.
     */
    public UserProfile getCurrentUser() {
        if (userProfileDispatcher == null) {
            return null;
        }
        UserProfile userProfile = userProfileDispatcher.getToken();
        if (userProfile == null && authTokenDispatcher != null) {
            AuthToken authToken = authTokenDispatcher.getToken();
            UserProfileDispatcher.Params params = new UserProfileDispatcher.Params();
            params.setAuthToken(authToken);
            userProfileDispatcher.refreshToken(params);
            userProfile = userProfileDispatcher.getToken();
        }
        if (userProfile != null) {
            userProfile.setAuthTokenSupplier(authTokenDispatcher::getToken);
        }
        return userProfile;
    }

    /**
     * On exit, SlmShutdownEvent is posted first, and the updater is always stopped. With no auth
     * dispatcher nothing else happens. Otherwise one of three branches follows: with no auth
     * token, non-key license tokens are removed; with a persistent token when not exiting
     * (logout), those tokens and the auth token are removed; in every other case, license and auth
     * tokens are released non-permanently.
     */
    public void shutdown(boolean isExiting) {
        if (isExiting) {
            EventBus.getEventBus().post(new SlmShutdownEvent());
        }
        stopLicenseUpdater();
        if (authTokenDispatcher == null) {
            return;
        }
        AuthToken authToken = authTokenDispatcher.getToken();
        if (authToken == null) {
            removeLicenseTokens(false);
        } else if (!authToken.isTemporary() && !isExiting) {
            removeLicenseTokens(false);
            authTokenDispatcher.removeToken();
        } else {
            releaseLicenseTokens();
            authTokenDispatcher.releaseToken();
        }
        // Only logout-style shutdowns notify; each module in the map gets a USER_LOGOUT
        // lost-license notice, whichever branch ran above.
        if (!isExiting) {
            for (LicenseTokenDispatcher licenseTokenDispatcher : licenseTokenDispatchers.values()) {
                slmNotifier.notifyOfSlmLicenseLost(licenseTokenDispatcher.getLicensedModule(), LicenseLostMessage.Reason.USER_LOGOUT);
            }
        }
    }

    /**
     * False when the map is null or empty; true when any dispatcher has a stored token.
     */
    public boolean hasStoredLicenseTokens() {
        if (licenseTokenDispatchers != null &&
                licenseTokenDispatchers.values().stream().anyMatch(TokenDispatcher::hasStoredToken)) {
            return true;
        }
        return false;
    }

    /**
     * Null for a null module, a missing map, an unknown module, or any case in which the private
     * lookup finds no valid license.
     */
    public License getLicense(LicensedModule licensedModule) {
        if (licensedModule == null || licenseTokenDispatchers == null) {
            return null;
        }
        String moduleName = licensedModule.getModernName();
        if (!licenseTokenDispatchers.containsKey(moduleName)) {
            return null;
        }
        LicenseTokenDispatcher licenseTokenDispatcher = licenseTokenDispatchers.get(moduleName);
        return getLicense(licenseTokenDispatcher);
    }

    /**
     * Returns early for a null or unknown module, and inside the lock for a locked license. Each
     * checked exception from acquisition goes to the matching process overload. Any failure except
     * the connection error then sends a lost-license notice with the processor's reason and stops.
     * On success, a notice is sent if requested, and updates are scheduled without
     * acquire-on-expiry.
     */
    public void acquireLicense(LicensedModule licensedModule, boolean shouldNotify) {
        if (licensedModule == null || licenseTokenDispatchers == null) {
            return;
        }
        String moduleName = licensedModule.getModernName();
        if (!licenseTokenDispatchers.containsKey(moduleName)) {
            return;
        }
        synchronized (acquireLicenseLock) {
            LicenseTokenDispatcher licenseTokenDispatcher = licenseTokenDispatchers.get(moduleName);
            if (licenseTokenDispatcher.isLicenseLocked()) {
                return;
            }
            AcquireLicenseErrorProcessor errorProcessor =
                    new AcquireLicenseErrorProcessor(licenseTokenDispatcher, shouldNotify,
                            this.shouldAcquireLicenseFunction, this::isAnyOtherModuleLicenseValid, slmNotifier, authTokenDispatcher,
                            defaultLicenseLostHandler);
            try {
                // The boolean result is discarded; acquisition goes ahead with whatever token
                // getToken then returns.
                authTokenDispatcher.isTokenValid(true);
                licenseTokenDispatcher.acquireToken(authTokenDispatcher.getToken());
            } catch (CorruptedTokenVerifierException e) {
                errorProcessor.process(e);
            } catch (IOException e) {
                // The retry closure calls this method again, inside the same lock. Returning right
                // after keeps this outer call from notifying or scheduling, whether or not the
                // retry ran.
                errorProcessor.process(e, () -> acquireLicense(licensedModule, shouldNotify));
                return;
            } catch (InvalidAuthTokenException e) {
                errorProcessor.process(e);
            } catch (NoLicenseFoundException e) {
                errorProcessor.process(e);
            } catch (LicenseExpiredException e) {
                errorProcessor.process(e);
            } catch (ExpiredLicenseTokenException e) {
                errorProcessor.process(e);
            } catch (InvalidLicenseTokenException e) {
                errorProcessor.process(e);
            } catch (LicenseInUseException e) {
                errorProcessor.process(e);
            } catch (UnexpectedLicenseServerErrorException e) {
                errorProcessor.process(e);
            }
            // The reason stays NO_REASON for failures whose handler does not set one, such as an
            // invalid auth token, a missing license or an unexpected server error.
            if (errorProcessor.shouldBreak()) {
                slmNotifier.notifyOfSlmLicenseLost(licensedModule, errorProcessor.getReason());
                return;
            }
            if (shouldNotify) {
                LicenseToken licenseToken = licenseTokenDispatcher.getToken();
                License license = null;
                // A missing or unreadable token still produces a notice, with a null license; read
                // failures are logged as warnings.
                if (licenseToken != null) {
                    try {
                        license = licenseToken.getLicense();
                    } catch (InvalidLicenseTokenException e) {
                        licenseLog.warn(e.getMessage(), e);
                    }
                }
                slmNotifier.notifyOfSlmLicenseAcquired(license, licensedModule);
            }
            scheduleLicenseUpdate(licenseTokenDispatcher, false);
        }
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    /**
     * Passes every license dispatcher, the current auth token and the product identifier to the
     * extractor, which builds the status map.
     */
    public Map<Integer, LicenseStatusInformation> getLicenseStatuses() {
        return LicenseStatusExtractor.getLicenseStatuses(licenseTokenDispatchers.values(),
                authTokenDispatcher.getToken(), productIdentifier);
    }

    /**
     * Compares dispatchers by reference. It is true only if some other module has a token that
     * passes the private getLicense checks, and false when the map holds nothing but except.
     */
    public boolean isAnyOtherModuleLicenseValid(LicenseTokenDispatcher except) {
        return licenseTokenDispatchers.values().stream().filter(licenseTokenDispatcher -> licenseTokenDispatcher != except)
                .anyMatch(licenseTokenDispatcher -> this.getLicense(licenseTokenDispatcher) != null);
    }

    /**
     * Callback for the update runner. It removes the dispatcher from scheduledDispatchers so a
     * later acquire can schedule it again, then sends the lost-license notice. A module-specific
     * prompt is shown when other modules are still licensed, and the general license prompt
     * otherwise.
     */
    private void cancelCheckForModuleAndPromptForLicense(LicenseLostMessage.Reason reason,
                                                         LicenseTokenDispatcher licenseTokenDispatcher) {
        scheduledDispatchers.remove(licenseTokenDispatcher);
        LicensedModule licensedModule = licenseTokenDispatcher.getLicensedModule();
        slmNotifier.notifyOfSlmLicenseLost(licensedModule, reason);
        if (isAnyOtherModuleLicenseValid(licenseTokenDispatcher)) {
            LicenseManagerAction.promptActionForModuleLicenseLost(reason.toString(), licensedModule);
        } else {
            defaultLicenseLostHandler.promptForLicense(reason.toString());
        }
    }

    /**
     * The module must be non-null; an unknown module gives null rather than an exception.
     */
    public LicenseToken getLicenseToken(LicensedModule licensedModule){
        LicenseTokenDispatcher dispatcher = licenseTokenDispatchers.get(licensedModule.getModernName());
        return dispatcher != null ? dispatcher.getToken() : null;
    }

    /**
     * Holds a fixed header message used in every dialog and log line, plus a break flag that
     * acquireLicense reads after processing. The dialogs instance is taken once, when the
     * processor is constructed.
     */
    private static class BaseErrorProcessor<T> {
        final String message;
        final XDialogs dialogs;
        boolean shouldBreak = false;
        T breakResult;
        Notifier slmNotifier;
        QuadFunction<String, String, String, String, Boolean> shouldAcquireLicenseFunction;
        private final DefaultLicenseLostHandler defaultLicenseLostHandler;

        BaseErrorProcessor(String message,
                           QuadFunction<String, String, String, String, Boolean> shouldAcquireLicenseFunction,
                           Notifier slmNotifier, DefaultLicenseLostHandler defaultLicenseLostHandler) {
            this.dialogs = UISupport.getDialogs();
            this.message = message;
            this.shouldAcquireLicenseFunction = shouldAcquireLicenseFunction;
            this.slmNotifier = slmNotifier;
            this.defaultLicenseLostHandler = defaultLicenseLostHandler;
        }

        /**
         * Header and reason are separated by a blank line.
         */
        void showError(String reason) {
            dialogs.showErrorMessage(String.format("%s\n\n%s", message, reason));
        }

        /**
         * Logged only at debug level, with the header and the reason on separate lines.
         */
        void logError(String reason) {
            licenseLog.debug(String.format("%s\n%s", message, reason));
        }

        /**
         * Yes opens the general license prompt with NO_REASON; no sends a USER_LOGOUT notice for
         * this module and then calls the handler's exit.
         */
        void promptForLoginAndAcquireLicenseAsync(String reason, LicenseTokenDispatcher licenseTokenDispatcher) {
            boolean shouldLogin = shouldAcquireLicenseFunction.apply(message, reason,
                    "Would you like to log in to proceed?", "Login Required");
            if (shouldLogin) {
                defaultLicenseLostHandler.promptForLicense(LicenseLostMessage.Reason.NO_REASON.toString());
            } else {
                slmNotifier.notifyOfSlmLicenseLost(licenseTokenDispatcher.getLicensedModule(), LicenseLostMessage.Reason.USER_LOGOUT);
                defaultLicenseLostHandler.exit();
            }
        }

        /**
         * Yes opens the license prompt with the reason text; no sends a lost-license notice with
         * reasonType.
         */
        void promptForAcquireLicenseAsync(LicenseTokenDispatcher licenseTokenDispatcher,
                                          LicenseLostMessage.Reason reasonType, String reason) {
            boolean shouldAcquireNewLicense = shouldAcquireLicenseFunction.apply(
                    message, reason,
                    "Would you like to try to acquire a license?",
                    "License Required");
            if (shouldAcquireNewLicense) {
                defaultLicenseLostHandler.promptForLicense(reason.toString());
            } else {
                slmNotifier.notifyOfSlmLicenseLost(licenseTokenDispatcher.getLicensedModule(), reasonType);
            }
        }

        boolean shouldBreak() {
            return shouldBreak;
        }

        T getBreakResult() {
            return breakResult;
        }
    }

    /**
     * The header names the failing module. Every process overload sets shouldBreak. Apart from the
     * connection-error overload, which always asks about retrying, prompts appear only when
     * shouldNotify is true and no other module still holds a valid license. A background acquire
     * with shouldNotify false therefore only logs.
     */
    private static class AcquireLicenseErrorProcessor extends BaseErrorProcessor<Void> {
        private final LicenseTokenDispatcher licenseTokenDispatcher;
        private final boolean shouldNotify;
        private final Function<LicenseTokenDispatcher, Boolean> isAnyOtherModuleLicenseValid;
        private final DefaultAuthTokenDispatcher authTokenDispatcher;
        /**
         * Starts as NO_REASON and is overwritten only by the corrupted-verifier, invalid-token,
         * expired-token, in-use and expired-license handlers.
         */
        private LicenseLostMessage.Reason reason = LicenseLostMessage.Reason.NO_REASON;
        /**
         * Holds the same handler passed to the base class, whose own field is private.
         */
        private final DefaultLicenseLostHandler defaultLicenseLostHandler;

        AcquireLicenseErrorProcessor(LicenseTokenDispatcher licenseTokenDispatcher,
                                     boolean shouldNotify,
                                     QuadFunction<String, String, String, String, Boolean> shouldAcquireLicenseFunction,
                                     Function<LicenseTokenDispatcher, Boolean> isAnyOtherModuleLicenseValid,
                                     Notifier slmNotifier,
                                     DefaultAuthTokenDispatcher authTokenDispatcher,
                                     DefaultLicenseLostHandler defaultLicenseLostHandler) {
            super(String.format("Unable to get a license for the %s module.", licenseTokenDispatcher.getModuleName()),
                    shouldAcquireLicenseFunction, slmNotifier, defaultLicenseLostHandler);
            this.licenseTokenDispatcher = licenseTokenDispatcher;
            this.shouldNotify = shouldNotify;
            this.isAnyOtherModuleLicenseValid = isAnyOtherModuleLicenseValid;
            this.authTokenDispatcher = authTokenDispatcher;
            this.defaultLicenseLostHandler = defaultLicenseLostHandler;
        }

        /**
         * The error dialog appears whenever shouldNotify is set, even if another module is
         * licensed; the acquire prompt additionally needs no other valid license.
         */
        void process(CorruptedTokenVerifierException e) {
            shouldBreak = true;
            reason = LicenseLostMessage.Reason.LICENSE_INVALID;
            logError(e.getMessage());
            if (shouldNotify) {
                showError(e.getMessage());
            }
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, LicenseLostMessage.Reason.LICENSE_INVALID, e.getMessage());
            }
        }

        /**
         * The retry question has an empty reason. A yes runs the retry synchronously on this
         * thread; a no sends a USER_LOGOUT notice. Because acquireLicense returns after this call,
         * no second lost-license notice follows.
         */
        void process(IOException e, Runnable acquireLicenseAgain) {
            shouldBreak = true;
            LicenseUtil.logErrorWithExceptionAsReason(licenseLog, message, e);
            boolean shouldRetry = shouldAcquireLicenseFunction.apply(message, "",
                    "Would you like to retry to acquire a license?", "Connection error");
            if (shouldRetry) {
                acquireLicenseAgain.run();
            } else {
                slmNotifier.notifyOfSlmLicenseLost(licenseTokenDispatcher.getLicensedModule(), LicenseLostMessage.Reason.USER_LOGOUT);
            }
        }

        /**
         * The auth token is removed only when the login prompt will actually be shown.
         */
        void process(InvalidAuthTokenException e) {
            shouldBreak = true;
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                authTokenDispatcher.removeToken();
                promptForLoginAndAcquireLicenseAsync(e.getMessage(), licenseTokenDispatcher);
            }
        }

        void process(InvalidLicenseTokenException e) {
            shouldBreak = true;
            reason = e.getReasonType();
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, e.getReasonType(), e.getMessage());
            }
        }

        void process(ExpiredLicenseTokenException e) {
            shouldBreak = true;
            reason = e.getReasonType();
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, e.getReasonType(), e.getMessage());
            }
        }

        /**
         * Shows the error and goes straight to the general license prompt, without asking a yes/no
         * question first.
         */
        void process(NoLicenseFoundException e) {
            shouldBreak = true;
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                showError(e.getMessage());
                defaultLicenseLostHandler.promptForLicense(LicenseLostMessage.Reason.NO_REASON.toString());
            }
        }

        void process(LicenseInUseException e) {
            shouldBreak = true;
            reason = e.getReasonType();
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, e.getReasonType(), e.getMessage());
            }
        }

        void process(UnexpectedLicenseServerErrorException e) {
            shouldBreak = true;
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, LicenseLostMessage.Reason.NO_REASON, e.getMessage());
            }
        }

        void process(LicenseExpiredException e) {
            shouldBreak = true;
            reason = LicenseLostMessage.Reason.LICENSE_EXPIRED;
            logError(e.getMessage());
            if (shouldNotify && !isAnyOtherModuleLicenseValid.apply(licenseTokenDispatcher)) {
                promptForAcquireLicenseAsync(licenseTokenDispatcher, LicenseLostMessage.Reason.LICENSE_EXPIRED, e.getMessage());
            }
        }

        /**
         * Read by acquireLicense to label the lost-license notice sent after a failure.
         */
        public LicenseLostMessage.Reason getReason() {
            return reason;
        }
    }
}
