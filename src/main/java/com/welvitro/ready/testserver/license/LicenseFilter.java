/*
 * Rejects a JAX-RS request with 403 Forbidden when LicenseUtils reports no active license, and
 * otherwise lets the request through unchanged.
 */
package com.welvitro.ready.testserver.license;

import com.welvitro.ready.testserver.util.LicenseUtils;

import javax.annotation.Priority;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

/**
 * Priority 500 places it among the request filters, which JAX-RS runs in ascending priority order.
 */
@LicenseCheck
@Priority(500)
public class LicenseFilter implements ContainerRequestFilter {

    private LicenseUtils licenseUtils;

    public LicenseFilter(LicenseUtils licenseUtils) {
        this.licenseUtils = licenseUtils;
    }

    @Override
    public void filter(ContainerRequestContext containerRequestContext) {
        if (licenseUtils.hasNoActiveLicense()) {
            throw new ForbiddenException("ReadyAPI TestEngine license is not installed or has expired");
        }
    }

}
