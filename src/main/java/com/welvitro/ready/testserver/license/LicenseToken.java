package com.welvitro.ready.testserver.license;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a licence usage request: the first one names the product and version, the later ones
 * carry the token that the first one returned.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicenseToken {

    @JsonProperty("licenseId")
    private final String licenseId;
    @JsonProperty("host")
    private final String host;
    @JsonProperty("product")
    private String product;
    @JsonProperty("version")
    private String version;
    @JsonProperty("token")
    private String token;

    public LicenseToken(String licenseId, String host, String product, String version) {
        this.licenseId = licenseId;
        this.host = host;
        this.product = product;
        this.version = version;
    }

    public LicenseToken(String licenseId, String host, String token) {
        this.licenseId = licenseId;
        this.host = host;
        this.token = token;
    }
}
