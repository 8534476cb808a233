package com.welvitro.ready.license;

import java.util.List;

/**
 * Offers the license flows of one license source that fit the user interface and parameters.
 */
public interface LicenseProvider {
    List<LicenseFlow> getLicenseFlows(LicenseUserInterface userInterface, LicenseFlowParameters parameters);
}
