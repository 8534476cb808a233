/*
 * Holds the test server's settings, which Jackson binds from the Dropwizard YAML configuration
 * file; field defaults apply to settings the file omits, and unknown keys are ignored. Two
 * retention limits accept null to mean unset and clamp any value below DISABLED_CONFIG_VALUE to
 * it. save writes five of the settings back into an existing file's text, and the static
 * replaceKeys renames an old key in place. Both read the whole file, transform the string through
 * YamlUtils and write it back.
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

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestServerConfiguration extends Configuration {

    private static final Logger logger = LoggerFactory.getLogger(TestServerConfiguration.class);

    /**
     * Defaults to the literal text "log4j.configurationFile", which the constructor sets.
     */
    private String log4jConfigurationFile;
    private List<String> allowedConnectTargets = Collections.emptyList();
    private boolean usageStatisticsEnabled = false;
    /**
     * Defaults to 10 jobs when the file gives no value.
     */
    private int maxConcurrentJobs = 10;
    /**
     * ValidFilePaths builds its read permissions from this list, so the empty default admits no
     * file path at all.
     */
    private List<String> allowedFilePaths = Collections.emptyList();
    private String gitPath = "/usr/bin/git";
    private List<RepositoryConfig> repositories = new ArrayList<>();
    /**
     * Both retention limits stay null when the file omits them, and only the setters below
     * range-check them.
     */
    private Integer maxDaysToKeep;
    private Integer maxJobsToKeep;
    private boolean testStepJdbcConnectionsAllowed = false;
    /**
     * Marks a disabled retention limit, and the setters map any lower value onto it.
     */
    public static final int DISABLED_CONFIG_VALUE = -1;
    private boolean pdfReportsEnabled = true;

    public TestServerConfiguration() {
        log4jConfigurationFile = "log4j.configurationFile";
    }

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

    @Valid
    @NotNull
    @JsonProperty("database")
    private DataSourceFactory dataSourceFactory = new DataSourceFactory();

    @JsonProperty("database")
    public DataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }

    @JsonProperty
    public Integer getMaxDaysToKeep() {
        return maxDaysToKeep;
    }

    public void setMaxDaysToKeep(Integer maxDaysToKeep) {
        // Null passes through unchanged. For example, -5 is below -1, so it is logged and stored
        // as -1, while -1, 0 and 30 are stored as given.
        if(maxDaysToKeep != null && maxDaysToKeep < DISABLED_CONFIG_VALUE) {
            logger.error("Invalid value for maxDaysToKeep: {}. Value will be disabled.", maxDaysToKeep);
            this.maxDaysToKeep = DISABLED_CONFIG_VALUE;
        } else {
            this.maxDaysToKeep = maxDaysToKeep;
        }
    }

    @JsonProperty
    public Integer getMaxJobsToKeep() {
        return maxJobsToKeep;
    }

    public void setMaxJobsToKeep(Integer maxJobsToKeep) {
        // Follows the same rule as maxDaysToKeep: null is kept, and anything under -1 is stored as
        // -1 with an error logged.
        if(maxJobsToKeep != null && maxJobsToKeep < DISABLED_CONFIG_VALUE) {
            logger.error("Invalid value for maxJobsToKeep: {}. Value will be disabled.", maxJobsToKeep);
            this.maxJobsToKeep = DISABLED_CONFIG_VALUE;
        } else {
            this.maxJobsToKeep = maxJobsToKeep;
        }
    }

    @JsonProperty
    public Boolean isTestStepJdbcConnectionsAllowed() {
        return testStepJdbcConnectionsAllowed;
    }

    public void setTestStepJdbcConnectionsAllowed(Boolean testStepJdbcConnectionsAllowed) {
        this.testStepJdbcConnectionsAllowed = testStepJdbcConnectionsAllowed;
    }

    @JsonProperty
    public boolean isPdfReportsEnabled() {
        return pdfReportsEnabled;
    }

    public void setPdfReportsEnabled(boolean pdfReportsEnabled) {
        this.pdfReportsEnabled = pdfReportsEnabled;
    }

    /**
     * Synchronized so that two saves on this object do not interleave their read-modify-write of
     * the file. Only the five settings below are passed to YamlUtils.setValue, so in-memory
     * changes to any other setting are not written to the file.
     */
    public synchronized void save(File configFile) throws IOException {
        String s = FileUtils.readFileToString(configFile, StandardCharsets.UTF_8);
        s = YamlUtils.setValue(s, "maxDaysToKeep", maxDaysToKeep);
        s = YamlUtils.setValue(s, "maxJobsToKeep", maxJobsToKeep);
        s = YamlUtils.setValue(s, "allowedConnectTargets", allowedConnectTargets);
        s = YamlUtils.setValue(s, "allowedFilePaths", allowedFilePaths);
        s = YamlUtils.setValue(s, "testStepJdbcConnectionsAllowed", testStepJdbcConnectionsAllowed);
        FileUtils.writeStringToFile(configFile, s, StandardCharsets.UTF_8);
    }

    /*
      this is to handle the change to the yml key from 'numberOfDaysToKeep' to 'maxDaysToKeep'
     */
    public static void replaceKeys(File configFile) throws IOException {
        String s = FileUtils.readFileToString(configFile, StandardCharsets.UTF_8);
        String updated = YamlUtils.replaceKey(s, "numberOfDaysToKeep", "maxDaysToKeep");
        // The file is rewritten only when the rename changed the text, so a file that already uses
        // the new key is left untouched.
        if (!s.equals(updated)) {
            FileUtils.writeStringToFile(configFile, updated, StandardCharsets.UTF_8);
        }
    }

}
