package com.welvitro.ready.license.slm.saas.trial;

import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.license.slm.exceptions.UnknownProductException;
import com.welvitro.ready.license.slm.exceptions.UserExistsException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.io.IOException;

/**
 * Starts trials on the license server: from the installer's download key, or for a logged-in
 * user.
 */
public interface TrialLicenseService {
    String startDownloadIdTrial(SlmUrlProvider slmUrlProvider, String downloadId, String productVersion)
            throws LicenseActivatedAlreadyException, UnknownProductException, UserExistsException, UnableStartTrialException, IOException;

    String activateInAppTrialLicense(SlmUrlProvider slmUrlProvider, int productId, String productVersion, AuthToken authToken)
            throws LicenseActivatedAlreadyException, LicenseActivationFailedException, IOException;
}
