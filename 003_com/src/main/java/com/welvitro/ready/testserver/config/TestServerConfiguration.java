/*
 * Holds the test server's settings, which Dropwizard fills from a YAML file through Jackson, with
 * field defaults for absent keys. Both retention limits pass through setters that replace any
 * value below -1 with -1. save writes the current retention limits and allow-lists back into the
 * existing YAML text through YamlUtils, leaving other keys to that helper. replaceKeys asks
 * YamlUtils to rename one key to another and rewrites the file only when the text changes.
 */
package com.welvitro.ready.testserver.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.ready.testserver.util.YamlUtils;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keys in the YAML that match no property are skipped instead of failing the load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestServerConfiguration extends Configuration {
    private static final Logger logger = LoggerFactory.getLogger(TestServerConfiguration.class);

    private String log4jConfigurationFile = "log4j.configurationFile";
    /**
     * Default is an immutable empty list, so adding to the list returned by the getter throws
     * UnsupportedOperationException until a setter replaces it.
     */
    private List<String> allowedConnectTargets = Collections.emptyList();
    private boolean usageStatisticsEnabled = false;
    private int maxConcurrentJobs = 10;
    private List<String> allowedFilePaths = Collections.emptyList();
    private String gitPath = "/usr/bin/git";
    /**
     * Has no setter and starts as a mutable empty list.
     */
    private List<RepositoryConfig> repositories = new ArrayList<>();
    /**
     * Null means the key was not set; the setters turn any value below -1 into
     * DISABLED_CONFIG_VALUE.
     */
    private Integer maxDaysToKeep;
    private Integer maxJobsToKeep;

    /**
     * Lowest value the retention setters accept as given; anything smaller is stored as this.
     */
    public final static int DISABLED_CONFIG_VALUE = -1;

    @NotNull
    @Valid
    @JsonProperty("database")
    private DataSourceFactory dataSourceFactory = new DataSourceFactory();


    @JsonProperty
    public String getLog4jConfigurationFile() {
        return log4jConfigurationFile;
    }

    public void setLog4jConfigurationFile(String log4jConfigurationFile) {
        this.log4jConfigurationFile = log4jConfigurationFile;
    }

    @JsonProperty
    public List<String> getAllowedConnectTargets() {
        return allowedConnectTargets;
    }

    public void setAllowedConnectTargets(List<String> allowedConnectTargets) {
        this.allowedConnectTargets = allowedConnectTargets;
    }

    @JsonProperty
    public boolean isUsageStatisticsEnabled() {
        return usageStatisticsEnabled;
    }

    public void setUsageStatisticsEnabled(boolean usageStatisticsEnabled) {
        this.usageStatisticsEnabled = usageStatisticsEnabled;
    }

    @JsonProperty
    public int getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    public void setMaxConcurrentJobs(int maxConcurrentJobs) {
        this.maxConcurrentJobs = maxConcurrentJobs;
    }

    @JsonProperty
    public List<String> getAllowedFilePaths() {
        return allowedFilePaths;
    }

    public void setAllowedFilePaths(List<String> allowedFilePaths) {
        this.allowedFilePaths = allowedFilePaths;
    }

    @JsonProperty
    public String getGitPath() {
        return gitPath;
    }
    public void setGitPath(String gitPath) {
        this.gitPath = gitPath;
    }

    @JsonProperty
    public List<RepositoryConfig> getRepositories() {
        return repositories;
    }

    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }

    @JsonProperty
    public Integer getMaxDaysToKeep() {
        return maxDaysToKeep;
    }

    /**
     * A value of -1 or more, or null, is stored as given. A lower value, e.g. -5, is logged and
     * stored as -1.
     */
    public void setMaxDaysToKeep(Integer maxDaysToKeep) {
        // The null check comes first so the comparison never unboxes a null Integer.
        if (maxDaysToKeep == null || maxDaysToKeep >= DISABLED_CONFIG_VALUE) {
            this.maxDaysToKeep = maxDaysToKeep;
        } else {
            logger.error("Invalid value for maxDaysToKeep: {}. Value will be disabled.", maxDaysToKeep);
            this.maxDaysToKeep = DISABLED_CONFIG_VALUE;
        }
    }

    @JsonProperty
    public Integer getMaxJobsToKeep() { return maxJobsToKeep; }

    /**
     * Same rule as setMaxDaysToKeep: null, -1 or 0 is stored as given, while -3 is logged and
     * stored as -1.
     */
    public void setMaxJobsToKeep(Integer maxJobsToKeep) {
        if (maxJobsToKeep == null || maxJobsToKeep >= DISABLED_CONFIG_VALUE) {
            this.maxJobsToKeep = maxJobsToKeep;
        } else {
            logger.error("Invalid value for maxJobsToKeep: {}. Value will be disabled.", maxJobsToKeep);
            this.maxJobsToKeep = DISABLED_CONFIG_VALUE;
        }
    }

    /**
     * Reads the file, replaces four values one after another and writes the result back, so a read
     * failure throws before anything is written. Synchronized so two calls on this instance cannot
     * interleave their reads and writes.
     */
    public synchronized void save(File configurationFile) throws IOException {
        String yamlConfig = FileUtils.readFileToString(configurationFile, StandardCharsets.UTF_8);
        yamlConfig = YamlUtils.setValue(yamlConfig, "maxDaysToKeep", this.maxDaysToKeep);
        yamlConfig = YamlUtils.setValue(yamlConfig, "maxJobsToKeep", this.maxJobsToKeep);
        yamlConfig = YamlUtils.setValue(yamlConfig, "allowedConnectTargets", this.allowedConnectTargets);
        yamlConfig = YamlUtils.setValue(yamlConfig, "allowedFilePaths", this.allowedFilePaths);
        // Overwrites the whole file with the edited text in UTF-8.
        FileUtils.writeStringToFile(configurationFile, yamlConfig, StandardCharsets.UTF_8);
    }

    /**
     * Static, so it needs only the file. It passes the key name numberOfDaysToKeep and the new
     * name maxDaysToKeep to YamlUtils.replaceKey, and skips the write when the returned text
     * equals the input.
     */
    public static void replaceKeys(File configurationFile) throws IOException {
        String yamlConfig = FileUtils.readFileToString(configurationFile, StandardCharsets.UTF_8);
        String newYamlConfig = YamlUtils.replaceKey(yamlConfig, "numberOfDaysToKeep", "maxDaysToKeep");
        if (!yamlConfig.equals(newYamlConfig)) {
            FileUtils.writeStringToFile(configurationFile, newYamlConfig, StandardCharsets.UTF_8);
        }
    }
}
