/*
 * Keeps an auth token only in memory. The constructor reuses the parent's dispatchers and check
 * function but passes an empty-Optional supplier as the final argument. acquireToken takes
 * whatever the given supplier returns, and loadToken clears the field instead of reading anything
 * back.
 */
package com.welvitro.ready.license.slm.tokens.auth;

import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.user.UserProfileDispatcher;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemporalAuthTokenDispatcher extends DefaultAuthTokenDispatcher {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    public TemporalAuthTokenDispatcher(FingerprintTokenDispatcher fingerprintTokenDispatcher,
                                       UserProfileDispatcher userProfileDispatcher,
                                       ExternalDataTokenDispatcher externalDataTokenDispatcher,
                                       Function<AuthToken, Integer> checkFn) {
        super(fingerprintTokenDispatcher, userProfileDispatcher, externalDataTokenDispatcher, checkFn, Optional::empty);
    }

    @Override
    public void acquireToken(Supplier<AuthToken> tokenSource, boolean isExternalCheckNeeded) throws UnableToAuthorizeException, IOException {
        // The isExternalCheckNeeded flag is ignored, the token is not checked here, and a null
        // from the supplier is stored as is.
        authToken = tokenSource.get();
    }

    @Override
    protected void loadToken() {
        authToken = null;
    }
}
