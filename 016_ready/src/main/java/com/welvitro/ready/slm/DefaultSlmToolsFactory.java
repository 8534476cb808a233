/*
 * Hands out the licensing tool interfaces from one lazily created singleton factory. Five getters
 * (authenticator, core, licenses, notifier and trial activator) all fetch the same
 * DefaultTokenManager instance and return it cast to the requested interface, so every caller of
 * these getters shares one object. If that object does not implement the requested interface, the
 * getter throws IllegalStateException instead of returning null. The command processor is the
 * exception: it comes from DefaultSlmCommandProcessor's own getInstance.
 */
package com.welvitro.ready.slm;

import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;
import com.welvitro.ready.slm.tools.SlmAuthenticator;
import com.welvitro.ready.slm.tools.SlmCommandProcessor;
import com.welvitro.ready.slm.tools.SlmCore;
import com.welvitro.ready.slm.tools.SlmLicenses;
import com.welvitro.ready.slm.tools.SlmNotifier;
import com.welvitro.ready.slm.tools.SlmTrialActivator;

public class DefaultSlmToolsFactory implements SlmToolsFactory {
    /**
     * The single %s is filled with the interface's simple name, giving for example "SlmCore
     * interface is not implemented."
     */
    private static final String NOT_IMPLEMENTED_MESSAGE_FORMAT = "%s interface is not implemented.";

    /**
     * Volatile is required for the double-checked locking in getInstance, so a thread that reads a
     * non-null value also sees a fully constructed object.
     */
    private static volatile DefaultSlmToolsFactory instance = null;

    /**
     * Private so that the only way to obtain the factory is getInstance.
     */
    private DefaultSlmToolsFactory() {
    }

    public static SlmToolsFactory getInstance() {
        // This first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DefaultSlmToolsFactory.class) {
                if (instance == null) {
                    instance = new DefaultSlmToolsFactory();
                }
            }
        }
        return instance;
    }


    @Override
    public SlmAuthenticator getAuthenticator() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        // The cast succeeds only when the runtime object implements SlmAuthenticator; the same
        // test guards each of the getters below.
        if (tokenManager instanceof SlmAuthenticator) {
            return (SlmAuthenticator) tokenManager;
        } else {
            throw new IllegalStateException(String.format(DefaultSlmToolsFactory.NOT_IMPLEMENTED_MESSAGE_FORMAT, SlmAuthenticator.class.getSimpleName()));
        }
    }

    @Override
    public SlmCommandProcessor getCommandProcessor() {
        return DefaultSlmCommandProcessor.getInstance();
    }

    @Override
    public SlmCore getCore() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        if (tokenManager instanceof SlmCore) {
            return (SlmCore) tokenManager;
        } else {
            throw new IllegalStateException(String.format(DefaultSlmToolsFactory.NOT_IMPLEMENTED_MESSAGE_FORMAT, SlmCore.class.getSimpleName()));
        }
    }

    @Override
    public SlmLicenses getLicenses() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        if (tokenManager instanceof SlmLicenses) {
            return (SlmLicenses) tokenManager;
        } else {
            throw new IllegalStateException(String.format(DefaultSlmToolsFactory.NOT_IMPLEMENTED_MESSAGE_FORMAT, SlmLicenses.class.getSimpleName()));
        }
    }

    @Override
    public SlmNotifier getNotifier() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        if (tokenManager instanceof SlmNotifier) {
            return (SlmNotifier) tokenManager;
        } else {
            throw new IllegalStateException(String.format(DefaultSlmToolsFactory.NOT_IMPLEMENTED_MESSAGE_FORMAT, SlmNotifier.class.getSimpleName()));
        }
    }

    @Override
    public SlmTrialActivator getTrialActivator() {
        TokenManager tokenManager = DefaultTokenManager.getInstance();
        if (tokenManager instanceof SlmTrialActivator) {
            return (SlmTrialActivator) tokenManager;
        } else {
            throw new IllegalStateException(String.format(DefaultSlmToolsFactory.NOT_IMPLEMENTED_MESSAGE_FORMAT, SlmTrialActivator.class.getSimpleName()));
        }
    }
}
