package com.welvitro.har.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP Archive (HAR 1.2) document: the recorded request and response pairs of a test job.
 */
public class HarLogRoot {

    @JsonProperty("log")
    private final HarLog log = new HarLog();

    public HarLog getLog() {
        return log;
    }

    public static class HarLog {
        @JsonProperty("version")
        private final String version = "1.2";
        @JsonProperty("creator")
        private final HarCreator creator = new HarCreator();
        @JsonProperty("entries")
        private final List<JsonNode> entries = new ArrayList<>();

        public List<JsonNode> getEntries() {
            return entries;
        }
    }

    public static class HarCreator {
        @JsonProperty("name")
        private final String name = "TestEngine";
        @JsonProperty("version")
        private final String version = "1.2";
    }
}
