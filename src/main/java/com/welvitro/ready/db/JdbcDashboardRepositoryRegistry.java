/*
 * Builds the full set of dashboard repositories over one JDBC DataSource and hands them out
 * through the DashboardRepositoryRegistry getters. Guice supplies the DataSource to the
 * constructor, which creates each repository once and stores it in a field. Every getter then
 * returns that stored object and does no other work. All repositories therefore share one source
 * of connections, and all callers of one registry get the same repository instances. The security
 * scan result repository is the only one that also receives the registry itself, so it can reach
 * the other repositories through these getters.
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
import com.welvitro.ready.db.repository.TestCaseStatRepository;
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
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestCaseStatRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteResultRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcTestSuiteStatRepository;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcWorkspaceRepository;

import javax.sql.DataSource;

/**
 * Holds one repository per getter of DashboardRepositoryRegistry. The fields are assigned only in
 * the constructor and nowhere else in this class, so an instance keeps the same repositories for
 * its whole life.
 */
public class JdbcDashboardRepositoryRegistry implements DashboardRepositoryRegistry {
    /**
     * Each field is set once in the constructor. Adding a repository means adding a field, an
     * assignment there and a matching getter; a field left unassigned would make its getter return
     * null.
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
    private TestCaseStatRepository testCaseStatRepository;

    /**
     * Guice calls this constructor with the bound DataSource, and every repository below receives
     * that same DataSource. Nothing here opens a connection itself; any work against the database
     * happens inside the repository constructors or later calls on them.
     */
    @Inject
    public JdbcDashboardRepositoryRegistry(DataSource dataSource) {

        // Assignment order matters only for the repository built with this on the line that passes
        // the registry. All the others take just the DataSource, so none of them depends on
        // another during construction.
        projectRepository = new JdbcProjectRepository(dataSource);
        workspaceRepository = new JdbcWorkspaceRepository(dataSource);
        testSuiteRepository = new JdbcTestSuiteRepository(dataSource);
        testCaseRepository = new JdbcTestCaseRepository(dataSource);
        projectResultRepository = new JdbcProjectResultRepository(dataSource);
        // The interface is TestSuiteResultsRepository, plural, while the implementation class is
        // JdbcTestSuiteResultRepository, singular. getTestSuiteResultsRepository returns this
        // object.
        testSuiteResultsRepository = new JdbcTestSuiteResultRepository(dataSource);
        testCaseResultRepository = new JdbcTestCaseResultRepository(dataSource);
        runResultRepository = new JdbcRunResultRepository(dataSource);
        // Unlike the other implementations, this one comes from the general jdbc package rather
        // than jdbc.dashboard.
        childResultRepository = new JdbcChildResultRepository(dataSource);
        statusRepository = new JdbcStatusRepository(dataSource);
        executionRepository = new JdbcExecutionRepository(dataSource);
        environmentRepository = new JdbcEnvironmentRepository(dataSource);
        loadUITestRepository = new JdbcLoadUITestRepository(dataSource);
        loadUITestResultRepository = new JdbcLoadUITestResultRepository(dataSource);
        loadUITestRunResultRepository = new JdbcLoadUITestRunResultRepository(dataSource);
        testSuiteStatRepository = new JdbcTestSuiteStatRepository(dataSource);
        loadUITestRunResultsRepository = new JdbcLoadUITestRunResultsRepository(dataSource);
        requestRepository = new JdbcRequestRepository(dataSource);
        securityTestRepository = new JdbcSecurityTestRepository(dataSource);
        scanRepository = new JdbcScanRepository(dataSource);
        scanResultRepository = new JdbcScanResultRepository(dataSource);
        // Receives the registry while this constructor is still running. Any lookup its
        // constructor makes through the registry sees every field assigned above.
        // testCaseStatRepository is still null at that point, because it is assigned on the next
        // line. Lookups made after construction has finished see all fields set.
        securityScanResultRepository = new JdbcSecurityScanResultRepository(dataSource, this);
        testCaseStatRepository = new JdbcTestCaseStatRepository(dataSource);
    }

    /**
     * Each getter returns the instance created in the constructor and never builds a new one.
     * Callers sharing this registry therefore share the same repository objects.
     */
    @Override
    public EnvironmentRepository getEnvironmentRepository() {
        return environmentRepository;
    }

    @Override
    public ProjectRepository getProjectRepository() {
        return projectRepository;
    }

    @Override
    public WorkspaceRepository getWorkspaceRepository() {
        return workspaceRepository;
    }

    @Override
    public TestSuiteRepository getTestSuiteRepository() {
        return testSuiteRepository;
    }

    @Override
    public TestCaseRepository getTestCaseRepository() {
        return testCaseRepository;
    }

    @Override
    public RunResultRepository getRunResultRepository() {
        return runResultRepository;
    }

    @Override
    public ExecutionRepository getExecutionRepository() {
        return executionRepository;
    }

    @Override
    public StatusRepository getStatusRepository() {
        return statusRepository;
    }

    @Override
    public ChildResultRepository getChildResultRepository() {
        return childResultRepository;
    }

    @Override
    public ProjectResultRepository getProjectResultRepository() {
        return projectResultRepository;
    }

    @Override
    public TestSuiteResultsRepository getTestSuiteResultsRepository() {
        return testSuiteResultsRepository;
    }

    @Override
    public TestCaseResultRepository getTestCaseResultRepository() {
        return testCaseResultRepository;
    }

    @Override
    public LoadUITestRepository getLoadUITestRepository() {
        return loadUITestRepository;
    }

    @Override
    public LoadUITestResultRepository getLoadUITestResultRepository() {
        return loadUITestResultRepository;
    }

    @Override
    public LoadUITestRunResultRepository getLoadUITestRunResultRepository() {
        return loadUITestRunResultRepository;
    }

    @Override
    public TestSuiteStatRepository getTestSuiteStatRepository() {
        return testSuiteStatRepository;
    }

    /**
     * Returns the repository that was built with a back reference to this registry. Through that
     * reference it can reach the others via these same getters.
     */
    @Override
    public SecurityScanResultRepository getSecurityScanResultRepository() {
        return securityScanResultRepository;
    }

    @Override
    public LoadUITestRunResultsRepository getLoadUITestRunResultsRepository() {
        return loadUITestRunResultsRepository;
    }

    @Override
    public RequestRepository getRequestRepository() {
        return requestRepository;
    }

    @Override
    public SecurityTestRepository getSecurityTestRepository() {
        return securityTestRepository;
    }

    @Override
    public ScanRepository getScanRepository() {
        return scanRepository;
    }

    @Override
    public ScanResultRepository getScanResultRepository() {
        return scanResultRepository;
    }

    @Override
    public TestCaseStatRepository getTestCaseStatRepository() {
        // Returns null only if it is called during construction, before the assignment in the
        // constructor has run, which can happen only through the reference handed to the security
        // scan result repository. After construction it returns the shared instance.
        return testCaseStatRepository;
    }

}
