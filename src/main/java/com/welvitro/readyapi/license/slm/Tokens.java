package com.welvitro.readyapi.license.slm;

import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;

/**
 * The auth token and the license token that an activation gives.
 */
public record Tokens(AuthToken authToken, LicenseToken licenseToken) {
}
