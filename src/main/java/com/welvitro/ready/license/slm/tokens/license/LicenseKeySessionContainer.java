package com.welvitro.ready.license.slm.tokens.license;

public interface LicenseKeySessionContainer {
    LicenseKeySession getSession(String sessionId);
}
