/*
 * Issues a GET to the given endpoint via the inherited sendRequest and returns the raw
 * ServiceResponse.
 */
package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.slm.BaseService;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

class PkceConfigService extends BaseService {
    ServiceResponse fetchConfig(String endpoint) throws IOException {
        return sendRequest(new HttpGet(endpoint));
    }
}
