package com.welvitro.ready.license;

public enum LicenseFlowType {
    NONE,
    ON_PREM,
    SAAS,
    OFFLINE
}
