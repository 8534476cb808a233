package com.welvitro.ready.license.slm.onprem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The /actuator/info answer of a license server: {"build":{"name":..,"version":..}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlmOnPremServerResponse {
    private Build build;

    public Build getBuild() {
        return build;
    }

    public void setBuild(Build build) {
        this.build = build;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Build {
        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
