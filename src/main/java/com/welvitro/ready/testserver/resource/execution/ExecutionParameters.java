/*
 * Carries the options of one test execution request. JAX-RS fills the annotated fields from query
 * parameters of the same name, and the with-methods set the same fields directly when parameters
 * are built in code. Each with-method mutates this instance and returns it, so calls chain and
 * later calls overwrite earlier values. The user field has no query parameter and is set only
 * through withUser. A few derived checks (security test selection, tag parsing, callback syntax)
 * are computed on demand from the raw strings rather than stored.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.testserver.model.UserDAO;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang3.StringUtils;

public class ExecutionParameters {
    /**
     * Set only by withUser; a request-bound instance keeps it null until then.
     */
    private UserDAO user;

    @QueryParam("testCaseName")
    private String testCaseName;
    @QueryParam("testSuiteName")
    private String testSuiteName;
    @QueryParam("securityTestName")
    private String securityTestName;
    /**
     * Defaults to true when the query parameter is absent, whereas priorityJob, a primitive with
     * no default, is false when absent.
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
    @QueryParam("reportType")
    private ReportType reportType;
    @QueryParam("timeout")
    @Min(1)
    private Long timeout;
    @QueryParam("priorityJob")
    private boolean priorityJob;

    public String getTestCaseName() {
        return testCaseName;
    }

    public String getTestSuiteName() {
        return testSuiteName;
    }

    public String getSecurityTestName() {
        return securityTestName;
    }

    /**
     * True only when a security test name is given together with a suite or a case name. For
     * example, a security name with a blank suite and a blank case gives false.
     */
    boolean isSecurityTestSelected() {
        return StringUtils.isNotBlank(securityTestName) && (StringUtils.isNotBlank(testSuiteName) || StringUtils.isNotBlank(testCaseName));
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
        // Splits the raw comma-separated string and trims each piece, so duplicates collapse: "a,
        // b,a" gives {"a", "b"}. A null or blank value gives an empty set instead of splitting.
        return StringUtils.isBlank(tags) ? Collections.emptySet() : Arrays.stream(tags.split(",")).map(String::trim).collect(Collectors.toSet());
    }

    public String getCallbackUrl() {
        return callback;
    }

    /**
     * True only for a non-blank callback that java.net.URL cannot parse. A blank callback counts
     * as absent, so it gives false, not an error.
     */
    boolean hasNonUrlCallback() {
        return StringUtils.isNotBlank(callback) && !isValidUrl(callback);
    }

    String getEnvironment() {
        return environment;
    }

    String getClientCertFileName() {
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

    public boolean isPriorityJob() {
        return priorityJob;
    }
    public ExecutionParameters withTestSuiteName(String testSuiteName) {
        this.testSuiteName = testSuiteName;
        return this;
    }

    public ExecutionParameters withTestCaseName(String testCaseName) {
        this.testCaseName = testCaseName;
        return this;
    }

    public ExecutionParameters withCallbackUrl(String callback) {
        this.callback = callback;
        return this;
    }

    public ExecutionParameters withEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    public ExecutionParameters withClientCertFilePath(String clientCertFileName) {
        this.clientCertFileName = clientCertFileName;
        return this;
    }

    public ExecutionParameters withClientCertPassword(String clientCertPassword) {
        this.clientCertPassword = clientCertPassword;
        return this;
    }

    public ExecutionParameters withHostAndPort(String hostAndPort) {
        this.hostAndPort = hostAndPort;
        return this;
    }

    public ExecutionParameters withTags(String tags) {
        this.tags = tags;
        return this;
    }

    public ExecutionParameters withUser(UserDAO user) {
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

    public ExecutionParameters withReportType(ReportType reportType) {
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

    /**
     * The argument is unboxed into the primitive field, so it must not be null.
     */
    public ExecutionParameters withPriorityJob(Boolean priorityJob) {
        this.priorityJob = priorityJob;
        return this;
    }
    public String getProjectPassword() {
        return projectPassword;
    }

    /**
     * Sets the same field as withTimeout but returns nothing, for callers that do not chain.
     */
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public void setPriorityJob(boolean priorityJob) {
        this.priorityJob = priorityJob;
    }
    
    /**
     * Checks syntax only, through the URL constructor; no connection is opened. A string without a
     * protocol, such as "callback-only", throws MalformedURLException and gives false.
     */
    private boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
