/*
 * Supplies a dashboard repository registry that needs no database. Four of its getters return
 * null-object repositories created with the instance, and the other nineteen return null. Code
 * given this registry can call the test suite stat, test case stat, security scan result and
 * LoadUI test run results repositories as usual. A method call on any other getter's result throws
 * NullPointerException unless the caller checks for null first.
 */
package com.welvitro.ready.db;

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
import com.welvitro.ready.db.repository.nullobject.NullLoadUITestRunResultsRepository;
import com.welvitro.ready.db.repository.nullobject.NullSecurityScanResultRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestCaseStatRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestSuiteStatRepository;

/**
 * Has no constructor. The four field initializers run when an instance is created, so each
 * registry gets its own null-object repositories.
 */
public class NullDashboardRepositoryRegistry implements DashboardRepositoryRegistry {
    /**
     * These fields are package-private and non-final, so code in com.welvitro.ready.db can replace
     * them. The getters return whatever the field holds at the moment of the call.
     */
    TestSuiteStatRepository testSuiteStatRepository = new NullTestSuiteStatRepository();
    SecurityScanResultRepository securityScanResultRepository = new NullSecurityScanResultRepository();
    LoadUITestRunResultsRepository loadUITestRunResultsRepository = new NullLoadUITestRunResultsRepository();
    TestCaseStatRepository testCaseStatRepository = new NullTestCaseStatRepository();

    /**
     * Returns plain null rather than a null object, as every getter does except the four backed by
     * fields. Callers need a null check before using the result.
     */
    @Override
    public EnvironmentRepository getEnvironmentRepository() {
        return null;
    }

    @Override
    public ProjectRepository getProjectRepository() {
        return null;
    }

    @Override
    public WorkspaceRepository getWorkspaceRepository() {
        return null;
    }

    @Override
    public TestSuiteRepository getTestSuiteRepository() {
        return null;
    }

    @Override
    public TestCaseRepository getTestCaseRepository() {
        return null;
    }

    @Override
    public RunResultRepository getRunResultRepository() {
        return null;
    }

    @Override
    public ExecutionRepository getExecutionRepository() {
        return null;
    }

    @Override
    public StatusRepository getStatusRepository() {
        return null;
    }

    @Override
    public ChildResultRepository getChildResultRepository() {
        return null;
    }

    @Override
    public ProjectResultRepository getProjectResultRepository() {
        return null;
    }

    @Override
    public TestSuiteResultsRepository getTestSuiteResultsRepository() {
        return null;
    }

    @Override
    public TestCaseResultRepository getTestCaseResultRepository() {
        return null;
    }

    @Override
    public LoadUITestRepository getLoadUITestRepository() {
        return null;
    }

    @Override
    public LoadUITestResultRepository getLoadUITestResultRepository() {
        return null;
    }

    @Override
    public LoadUITestRunResultRepository getLoadUITestRunResultRepository() {
        return null;
    }

    /**
     * One of the four field-backed getters. Repeated calls on one registry return the same object,
     * which is non-null unless package code reassigns the field.
     */
    @Override
    public TestSuiteStatRepository getTestSuiteStatRepository() {
        return testSuiteStatRepository;
    }

    @Override
    public SecurityScanResultRepository getSecurityScanResultRepository() {
        return securityScanResultRepository;
    }

    @Override
    public LoadUITestRunResultsRepository getLoadUITestRunResultsRepository() {
        return loadUITestRunResultsRepository;
    }

    /**
     * The request, security test, scan and scan result lookups all return null here. This holds
     * even though the security scan result lookup above returns an object.
     */
    @Override
    public RequestRepository getRequestRepository() {
        return null;
    }

    @Override
    public SecurityTestRepository getSecurityTestRepository() {
        return null;
    }

    @Override
    public ScanRepository getScanRepository() {
        return null;
    }

    @Override
    public ScanResultRepository getScanResultRepository() {
        return null;
    }

    /**
     * The last of the four field-backed getters. Together with the three above it, these are the
     * only lookups on this registry that return an object.
     */
    @Override
    public TestCaseStatRepository getTestCaseStatRepository() {
        return testCaseStatRepository;
    }

}
