/*
 * Bean for a server check response: its only content is a build object carrying a name, set and
 * read through plain getters and setters.
 */
package com.welvitro.ready.license.util;

public class CheckSlmServerResponse {
    private CheckSlmServerResponseBuild build;

    public CheckSlmServerResponseBuild getBuild() {
        return build;
    }

    public void setBuild(CheckSlmServerResponseBuild build) {
        this.build = build;
    }

    static class CheckSlmServerResponseBuild {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
