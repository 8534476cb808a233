/*
 * Base for OIDC license flows. It holds the SLM and token API clients, factories for the browser
 * login service and the login dialog, and the token manager that subclasses use.
 * getOAuth2AuthToken runs the browser authorization-code exchange: it opens the browser and keeps
 * the returned verifier, shows a dialog that listens for the protocol callback to get a code, then
 * trades code and verifier for a token string and wraps it in an AuthToken. release hands module
 * release to the token manager.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.core.event.ReadyApiProtocolNotificationMessageHandler;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OidcLicenseFlow implements LicenseFlow {
    protected static final Logger log = LoggerFactory.getLogger(OidcLicenseFlow.class);
    protected final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    protected final SlmUserApiClient slmUserApiClient;
    protected final TokenApiClient tokenApiClient;
    protected final Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory;
    protected final Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory;
    protected final DefaultTokenManager defaultTokenManager;

    public OidcLicenseFlow(SlmUserApiClient slmUserApiClient, TokenApiClient tokenApiClient,
                           Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                           Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory,
                           DefaultTokenManager defaultTokenManager ) {
        this.slmUserApiClient = slmUserApiClient;
        this.tokenApiClient = tokenApiClient;
        this.browserLoginServiceFactory = browserLoginServiceFactory;
        this.browserLoginDialogFactory = browserLoginDialogFactory;
        this.defaultTokenManager = defaultTokenManager;
    }

    protected AuthToken getOAuth2AuthToken( BrowserLoginService browserLoginService ) throws TokenException, IOException {
        try {
            // The verifier from this call must be paired with the code obtained later in the same
            // attempt, so it is kept in a local until processAuthCode.
            String verifier = browserLoginService.openBrowser();

            BrowserLoginDialog.BrowserLoginDialogRunnable browserLoginDialogRunnable = browserLoginDialogFactory.get();
            // The dialog is registered as a protocol notification listener before it runs, so a
            // callback arriving while it is shown can reach it.
            ReadyApiProtocolNotificationMessageHandler.addListener(browserLoginDialogRunnable);

            // On the Swing event thread the dialog runs directly; otherwise invokeAndWait blocks
            // the caller until it finishes, so getCode is read only after the dialog is done.
            if(SwingUtilities.isEventDispatchThread())
                browserLoginDialogRunnable.run();
            else
                SwingUtilities.invokeAndWait(browserLoginDialogRunnable);
            String code = browserLoginDialogRunnable.getCode();
            // A null, empty or whitespace-only code ends the flow with null instead of an
            // exception.
            if(StringUtils.isBlank(code))
               return null;
           String stringToken = browserLoginService.processAuthCode( code, verifier );
            // A null token string from the exchange also yields null, so callers must treat null
            // as no token.
            if(stringToken == null) {
                return null;
            }
            return AuthToken.createToken( stringToken );
        } catch (NoSuchAlgorithmException | InterruptedException | InvocationTargetException e) {
            throw new TokenException( e.getMessage(), e );
        }
    }

    @Override
    public void release(LicensedModule module) {
        defaultTokenManager.releaseLicense( module);
    }

}
