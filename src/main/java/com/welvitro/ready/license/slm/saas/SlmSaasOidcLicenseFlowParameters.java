package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.slm.SlmConsts;

/**
 * The SaaS license portal and API as set by -DlicensePortalHost/-DlicensePortalPort and
 * -DlicenseApiHost/-DlicenseApiPort; the API endpoint carries its port.
 */
public class SlmSaasOidcLicenseFlowParameters extends LicenseFlowParameters {

    @Override
    public String getPortalEndpoint() {
        return System.getProperty(SlmConsts.SLM_PORTAL_HOST_PROPERTY, SlmConsts.DEFAULT_SLM_PORTAL_HOST);
    }

    @Override
    public int getPortalPort() {
        return Integer.parseInt(System.getProperty(SlmConsts.SLM_PORTAL_PORT_PROPERTY, SlmConsts.DEFAULT_SLM_PORTAL_PORT));
    }

    @Override
    public String getApiEndpoint() {
        return SlmSaasUrlProvider.withPort(System.getProperty(SlmConsts.SLM_API_HOST_PROPERTY, SlmConsts.DEFAULT_SLM_API_HOST),
                Integer.parseInt(System.getProperty(SlmConsts.SLM_API_PORT_PROPERTY, SlmConsts.DEFAULT_SLM_API_PORT)));
    }
}
