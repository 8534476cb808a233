package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.slm.SlmUserApiClient;

/**
 * The account calls made to the SaaS license server.
 */
public class SlmSaasUserApiClient extends SlmUserApiClient {
}
