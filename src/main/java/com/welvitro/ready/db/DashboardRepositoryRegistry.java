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

/**
 * One repository per dashboard entity. JdbcDashboardRepositoryRegistry keeps them in the dashboard
 * database; NullDashboardRepositoryRegistry stands in when there is none.
 */
public interface DashboardRepositoryRegistry {
    EnvironmentRepository getEnvironmentRepository();

    ProjectRepository getProjectRepository();

    WorkspaceRepository getWorkspaceRepository();

    TestSuiteRepository getTestSuiteRepository();

    TestCaseRepository getTestCaseRepository();

    RunResultRepository getRunResultRepository();

    ExecutionRepository getExecutionRepository();

    StatusRepository getStatusRepository();

    ChildResultRepository getChildResultRepository();

    ProjectResultRepository getProjectResultRepository();

    TestSuiteResultsRepository getTestSuiteResultsRepository();

    TestCaseResultRepository getTestCaseResultRepository();

    LoadUITestRepository getLoadUITestRepository();

    LoadUITestResultRepository getLoadUITestResultRepository();

    LoadUITestRunResultRepository getLoadUITestRunResultRepository();

    TestSuiteStatRepository getTestSuiteStatRepository();

    SecurityScanResultRepository getSecurityScanResultRepository();

    LoadUITestRunResultsRepository getLoadUITestRunResultsRepository();

    RequestRepository getRequestRepository();

    SecurityTestRepository getSecurityTestRepository();

    ScanRepository getScanRepository();

    ScanResultRepository getScanResultRepository();

    TestCaseStatRepository getTestCaseStatRepository();
}
