/*
 * Asks the user to log in when the auth token is not valid, refreshing the token if they accept
 * and removing it if they decline. After a refresh that yields an enabled token, the invalid-token
 * counter of every given license token dispatcher is reset. If the UI isn't ready, a copy with the
 * same arguments is scheduled to run later.
 */
package com.welvitro.ready.slm.commands;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.slm.tokens.auth.AuthToken;
import com.welvitro.ready.slm.tokens.auth.AuthTokenDispatcher;
import com.welvitro.ready.slm.tokens.license.LicenseTokenDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class PromptForLoginCommand extends LicenseCheckAwareCommand {

    private final AuthTokenDispatcher tokenDispatcher;
    private final Collection<LicenseTokenDispatcher> licenseTokenDispatchers;

    public PromptForLoginCommand(String message, String reason, AuthTokenDispatcher tokenDispatcher, Collection<LicenseTokenDispatcher> licenseTokenDispatchers) {
        super(message, reason);
        this.tokenDispatcher = tokenDispatcher;
        this.licenseTokenDispatchers = licenseTokenDispatchers;
    }

    @Override
    public void execute() throws InvocationTargetException, InterruptedException {
        if (tokenDispatcher.isTokenValid(true)) {
            return;
        }
        if (isUiReady()) {
            SwingUtilities.invokeAndWait(() -> {
                if (UISupport.getDialogs().confirm(String.format("%s\n\n%s\n\n%s", message, reason, "Would you like to log in to proceed?"), "Login Required")) {
                    // The refresh runs inside the event-thread task, so the calling thread stays
                    // blocked until it ends.
                    try {
                        tokenDispatcher.refreshToken(true);
                        AuthToken updatedToken = tokenDispatcher.getToken();
                        // A null or disabled token leaves the counters as they are.
                        if (updatedToken != null && !updatedToken.isDisabled()) {
                            for (LicenseTokenDispatcher licenseTokenDispatcher : licenseTokenDispatchers) {
                                licenseTokenDispatcher.resetInvalidAuthTokenCounter();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure queues a new prompt whose reason is the exception's message,
                        // so the user is asked again and sees why the login failed.
                        commandProcessor.scheduleCommand(new PromptForLoginCommand(message, e.getMessage(), tokenDispatcher, licenseTokenDispatchers));
                    }
                } else {
                    tokenDispatcher.removeToken();
                }
            });
        } else {
            reExecute();
        }
    }

    @Override
    public void reExecute() {
        commandProcessor.scheduleCommand(new PromptForLoginCommand(message, reason, tokenDispatcher, licenseTokenDispatchers));
    }

}
