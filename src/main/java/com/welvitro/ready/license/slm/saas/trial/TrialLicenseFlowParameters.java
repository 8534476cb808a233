/*
 * Trial flow parameters that carry a download key, plus a static helper that reads the key from
 * the installer file name stored in Install4JPreferences. The key is the text between the last
 * underscore and the last dot of that name.
 */
package com.welvitro.ready.license.slm.saas.trial;

import com.welvitro.ready.core.Install4JPreferences;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;

import java.io.File;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * A parameter of a trial license flow
 */
public class TrialLicenseFlowParameters extends SlmSaasOidcLicenseFlowParameters {

    private static final String DOWNLOAD_KEY_SEPARATOR = "_";
    private static final String SLM_DOWNLOAD_KEY_TRAIT = "SLM";
    private final String downloadKey;

    public TrialLicenseFlowParameters(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public static Optional<String> extractDownloadKey() {
        // Optional.empty means no key could be located in the name. A key that is located but
        // fails the format check yields a present Optional holding this blank default.
        String theKey = "";
        String installerFilePath = Install4JPreferences.getInstallerFile();
        if (StringUtils.isBlank(installerFilePath)) {
            return Optional.empty();
        }
        // Only the file name is examined, so underscores or dots in directory names have no
        // effect.
        String installerFileName = new File(installerFilePath).getName();
        boolean downloadKeyPresent = installerFileName.contains(DOWNLOAD_KEY_SEPARATOR)
                && installerFileName.contains(".");
        if (!downloadKeyPresent) {
            return Optional.empty();
        }
        // For example, "setup_R123.exe" has its last "_" at index 5 and its last "." at index 10,
        // so substring(6, 10) gives "R123". If the last dot comes before the last underscore,
        // substring throws StringIndexOutOfBoundsException.
        String downloadKeyTemp = installerFileName.substring(installerFileName.lastIndexOf(DOWNLOAD_KEY_SEPARATOR) + 1,
                installerFileName.lastIndexOf("."));
        if (isDownloadKeyCorrectlyFormatted(downloadKeyTemp)) {
            theKey = downloadKeyTemp;
        }
        return Optional.of(theKey);
    }

    private static boolean isDownloadKeyCorrectlyFormatted(String downloadKey) {
        // A key is accepted when it is non-blank and starts with "R" or "r", since the text is
        // upper-cased before the check.
        if (StringUtils.isNotBlank(downloadKey) && downloadKey.toUpperCase().startsWith("R")) {
            return true;
        }
        return false;
    }
}
