/*
 * Holds the options of one test execution request: the JAX-RS runtime fills the fields from
 * same-named query parameters and adds the authenticated user, and the fluent with* methods set
 * the same fields in code, each returning this instance so calls chain. Getters return raw values,
 * except getTags, which splits the comma list into a set, and hasInvalidCallbackUrl, which checks
 * the callback through isValidUrl. Several getters are package-private, so only classes in this
 * package read the environment and client certificate settings.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.testserver.model.UserDAO;

import io.dropwizard.auth.Auth;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.validation.constraints.Min;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang3.StringUtils;

public class ExecutionParameters {
    /**
     * Filled by Dropwizard's auth support with the user who made the request; withUser replaces it
     * directly.
     */
    @Auth
    private UserDAO user;
    @QueryParam("testCaseName")
    private String testCaseName;
    @QueryParam("testSuiteName")
    private String testSuiteName;
    /**
     * An absent async parameter yields true, so executions run asynchronously unless the request
     * says async=false.
     */
    @DefaultValue("true")
    @QueryParam("async")
    private boolean async;
    @QueryParam("callback")
    private String callback;
    @QueryParam("clientCertFileName")
    private String clientCertFileName;
    @QueryParam("clientCertPassword")
    private String clientCertPassword;
    @QueryParam("projectPassword")
    private String projectPassword;
    @QueryParam("environment")
    private String environment;
    @QueryParam("hostAndPort")
    private String hostAndPort;
    @QueryParam("tags")
    private String tags;
    @QueryParam("proxyHost")
    private String proxyHost;
    @QueryParam("proxyPort")
    private String proxyPort;
    @QueryParam("proxyUsername")
    private String proxyUsername;
    @QueryParam("proxyPassword")
    private String proxyPassword;
    /**
     * Converted from the query string by JAX-RS and null when absent, which the report builders in
     * Executions treat as the plain report.
     */
    @QueryParam("reportType")
    private ReportType reportType;
    /**
     * The minimum of 1 is enforced only when bean validation runs on the injected parameters;
     * withTimeout and setTimeout store any value, including null or zero.
     */
    @QueryParam("timeout")
    @Min(1)
    private Long timeout;

    public String getTestCaseName() {
        return testCaseName;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public boolean isAsync() {
        return async;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public String getHostAndPort() {
        return hostAndPort;
    }

    public Set<String> getTags() {
        // Splits on commas without trimming, so "a,b,a" gives {"a","b"} and "a, b" gives {"a","
        // b"}; null or blank input gives an immutable empty set, and each non-blank call builds a
        // new set.
        return StringUtils.isBlank(tags) ? Collections.emptySet() : new HashSet<>(Arrays.asList(tags.split(",")));
    }

    public String getCallbackUrl() {
        return callback;
    }

    /**
     * A missing or blank callback is not invalid; only a non-blank value that java.net.URL rejects
     * counts, such as "host/cb" with no scheme.
     */
    boolean hasInvalidCallbackUrl() {
        return StringUtils.isNotBlank(callback) && !isValidUrl(callback);
    }

    String getEnvironment() {
        return environment;
    }

    String getClientCertFilePath() {
        return clientCertFileName;
    }

    String getClientCertPassword() {
        return clientCertPassword;
    }

    public UserDAO getUser() {
        return user;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public Long getTimeout() {
        return timeout;
    }
    /**
     * Fluent setters overwrite the field and return this same object, not a copy, so chained calls
     * change the shared instance.
     */
    public ExecutionParameters withTestSuiteName(String testSuiteName){
        this.testSuiteName = testSuiteName;
        return this;
    }
    public ExecutionParameters withTestCaseName(String testCaseName){
        this.testCaseName = testCaseName;
        return this;
    }
    public ExecutionParameters withCallbackUrl(String callbackUrl) {
        this.callback = callbackUrl;
        return this;
    }
    public ExecutionParameters withEnvironment(String environment){
        this.environment = environment;
        return this;
    }
    public ExecutionParameters withClientCertFilePath(String clientCertFilePath){
        this.clientCertFileName = clientCertFilePath;
        return this;
    }
    public ExecutionParameters withClientCertPassword(String clientCertPassword){
        this.clientCertPassword = clientCertPassword;
        return this;
    }
    public ExecutionParameters withHostAndPort(String hostAndPort){
        this.hostAndPort = hostAndPort;
        return this;
    }
    public ExecutionParameters withTags(String tags){
        this.tags = tags;
        return this;
    }
    public ExecutionParameters withUser(UserDAO user){
        this.user = user;
        return this;
    }

    public ExecutionParameters withProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public ExecutionParameters withProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public ExecutionParameters withProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
        return this;
    }

    public ExecutionParameters withProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
        return this;
    }
    public ExecutionParameters withReportType(ReportType reportType){
        this.reportType = reportType;
        return this;
    }
    public ExecutionParameters withAsync(boolean async) {
        this.async = async;
        return this;
    }
    public ExecutionParameters withTimeout(Long timeout) {
        this.timeout = timeout;
        return this;
    }
    public String getProjectPassword() {
        return projectPassword;
    }
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    /**
     * Relies only on the URL constructor's syntax check: a known scheme such as http parses,
     * nothing is contacted, and a MalformedURLException means invalid.
     */
    private boolean isValidUrl(String candidate) {
        try {
            new URL(candidate);
            return true;
        }
        catch (MalformedURLException ignore) {
        }

        return false;
    }
}
