/*
 * Builds one JDBC-backed repository for each dashboard entity and exposes them through getters, so
 * callers reach the whole dashboard database through one object. The constructor receives a single
 * DataSource from Guice and hands it to every repository, so they all share it. The security scan
 * result repository is also given the registry itself, which is why it is built last. Only the
 * security test and scan result repositories can be replaced after construction, through setters;
 * every other field keeps the instance the constructor assigned.
 */
package com.welvitro.ready.db;

import com.google.inject.Inject;
import com.welvitro.ready.db.repository.ChildResultRepository;
import com.welvitro.ready.db.repository.EnvironmentRepository;
import com.welvitro.ready.db.repository.ExecutionRepository;
import com.welvitro.ready.db.repository.LoadUITestRepository;
import com.welvitro.ready.db.repository.LoadUITestResultRepository;
import com.welvitro.ready.db.repository.LoadUITestRunResultRepository;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;
import com.welvitro.ready.db.repository.ProjectRepository;
import com.welvitro.ready.db.repository.ProjectResultRepository;
import com.welvitro.ready.db.repository.RequestRepository;
import com.welvitro.ready.db.repository.RunResultRepository;
import com.welvitro.ready.db.repository.ScanRepository;
import com.welvitro.ready.db.repository.ScanResultRepository;
import com.welvitro.ready.db.repository.SecurityScanResultRepository;
import com.welvitro.ready.db.repository.SecurityTestRepository;
import com.welvitro.ready.db.repository.StatusRepository;
import com.welvitro.ready.db.repository.TestCaseRepository;
import com.welvitro.ready.db.repository.TestCaseResultRepository;
import com.welvitro.ready.db.repository.TestSuiteRepository;
import com.welvitro.ready.db.repository.TestSuiteResultsRepository;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;
import com.welvitro.ready.db.repository.WorkspaceRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcChildResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcEnvironmentRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcExecutionRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcLoadUITestRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcLoadUITestResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcLoadUITestRunResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcLoadUITestRunResultsRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcProjectRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcProjectResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcRequestRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcRunResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcScanRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcScanResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcSecurityScanResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcSecurityTestRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcStatusRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestCaseRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestCaseResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteStatRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcWorkspaceRepository;

import javax.sql.DataSource;

public class DashboardRepositoryRegistry {

    /**
     * None of these fields is final, though only two have setters. Each is assigned exactly once
     * in the constructor, so none is null afterwards unless a setter is later passed null.
     */
    private EnvironmentRepository environmentRepository;
    private ProjectRepository projectRepository;
    private WorkspaceRepository workspaceRepository;
    private TestSuiteRepository testSuiteRepository;
    private TestCaseRepository testCaseRepository;
    private RunResultRepository runResultRepository;
    private ExecutionRepository executionRepository;
    private StatusRepository statusRepository;
    private ChildResultRepository childResultRepository;
    private ProjectResultRepository projectResultRepository;
    private TestSuiteResultsRepository testSuiteResultsRepository;
    private TestCaseResultRepository testCaseResultRepository;
    private LoadUITestRepository loadUITestRepository;
    private LoadUITestResultRepository loadUITestResultRepository;
    private LoadUITestRunResultRepository loadUITestRunResultRepository;
    private TestSuiteStatRepository testSuiteStatRepository;
    private SecurityScanResultRepository securityScanResultRepository;
    private LoadUITestRunResultsRepository loadUITestRunResultsRepository;
    private RequestRepository requestRepository;
    private SecurityTestRepository securityTestRepository;
    private ScanRepository scanRepository;
    private ScanResultRepository scanResultRepository;

    /**
     * Guice calls this constructor with whatever DataSource the injector provides. Through
     * DashboardDbModule that is the H2 provider binding, an eager singleton, so every repository
     * here uses the same data source instance.
     */
    @Inject
    public DashboardRepositoryRegistry(DataSource dataSource) {
        // These repositories receive only the data source and no other repository, so their order
        // among themselves does not matter.
        this.projectRepository = new JdbcProjectRepository(dataSource);
        this.workspaceRepository = new JdbcWorkspaceRepository(dataSource);
        this.testSuiteRepository = new JdbcTestSuiteRepository(dataSource);
        this.testCaseRepository = new JdbcTestCaseRepository(dataSource);
        this.projectResultRepository = new JdbcProjectResultRepository(dataSource);
        this.testSuiteResultsRepository = new JdbcTestSuiteResultRepository(dataSource);
        this.testCaseResultRepository = new JdbcTestCaseResultRepository(dataSource);
        this.runResultRepository = new JdbcRunResultRepository(dataSource);
        this.childResultRepository = new JdbcChildResultRepository(dataSource);
        this.statusRepository = new JdbcStatusRepository(dataSource);
        this.executionRepository = new JdbcExecutionRepository(dataSource);
        this.environmentRepository = new JdbcEnvironmentRepository(dataSource);
        this.loadUITestRepository = new JdbcLoadUITestRepository(dataSource);
        this.loadUITestResultRepository = new JdbcLoadUITestResultRepository(dataSource);
        this.loadUITestRunResultRepository = new JdbcLoadUITestRunResultRepository(dataSource);
        this.testSuiteStatRepository = new JdbcTestSuiteStatRepository(dataSource);
        this.loadUITestRunResultsRepository = new JdbcLoadUITestRunResultsRepository(dataSource);
        this.requestRepository = new JdbcRequestRepository(dataSource);
        this.securityTestRepository = new JdbcSecurityTestRepository(dataSource);
        this.scanRepository = new JdbcScanRepository(dataSource);
        this.scanResultRepository = new JdbcScanResultRepository(dataSource);

        // This is assigned after every other field and receives this registry. Any repository it
        // looks up through the getters while it is being constructed is therefore already set.
        // Moving this line above the others would let such a lookup return null.
        this.securityScanResultRepository = new JdbcSecurityScanResultRepository(dataSource, this);
    }

    /**
     * Each getter returns the instance set in the constructor or by a setter. Nothing is created
     * lazily, so repeated calls return the same object until a setter replaces it.
     */
    public EnvironmentRepository getEnvironmentRepository() {
        return environmentRepository;
    }

    public ProjectRepository getProjectRepository() {
        return projectRepository;
    }

    public WorkspaceRepository getWorkspaceRepository() {
        return workspaceRepository;
    }

    public TestSuiteRepository getTestSuiteRepository() {
        return testSuiteRepository;
    }

    public TestCaseRepository getTestCaseRepository() {
        return testCaseRepository;
    }

    public RunResultRepository getRunResultRepository() {
        return runResultRepository;
    }

    public ExecutionRepository getExecutionRepository() {
        return executionRepository;
    }

    public StatusRepository getStatusRepository() {
        return statusRepository;
    }

    public ChildResultRepository getChildResultRepository() {
        return childResultRepository;
    }

    public ProjectResultRepository getProjectResultRepository() {
        return projectResultRepository;
    }

    public TestSuiteResultsRepository getTestSuiteResultsRepository() {
        return testSuiteResultsRepository;
    }

    public TestCaseResultRepository getTestCaseResultRepository() {
        return testCaseResultRepository;
    }

    public LoadUITestRepository getLoadUITestRepository() {
        return loadUITestRepository;
    }

    public LoadUITestResultRepository getLoadUITestResultRepository() {
        return loadUITestResultRepository;
    }

    public LoadUITestRunResultRepository getLoadUITestRunResultRepository() {
        return loadUITestRunResultRepository;
    }

    public TestSuiteStatRepository getTestSuiteStatRepository() {
        return testSuiteStatRepository;
    }

    /**
     * This is the one repository built with a reference back to this registry rather than only to
     * the data source.
     */
    public SecurityScanResultRepository getSecurityScanResultRepository() {
        return securityScanResultRepository;
    }

    public LoadUITestRunResultsRepository getLoadUITestRunResultsRepository() {
        return loadUITestRunResultsRepository;
    }

    public RequestRepository getRequestRepository() {
        return requestRepository;
    }

    public SecurityTestRepository getSecurityTestRepository() {
        return securityTestRepository;
    }

    /**
     * There is no null check, so passing null makes later getSecurityTestRepository calls return
     * null. Lookups that the security scan result repository makes through this registry after the
     * call see the new instance. Callers that fetched the old instance earlier keep it.
     */
    public void setSecurityTestRepository(SecurityTestRepository securityTestRepository) {
        this.securityTestRepository = securityTestRepository;
    }

    public ScanRepository getScanRepository() {
        return scanRepository;
    }

    public ScanResultRepository getScanResultRepository() {
        return scanResultRepository;
    }

    /**
     * The same rules as setSecurityTestRepository apply: there is no null check, and the change is
     * seen only by getScanResultRepository calls made after it.
     */
    public void setScanResultRepository(ScanResultRepository scanResultRepository) {
        this.scanResultRepository = scanResultRepository;
    }
}
