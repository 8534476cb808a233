package com.welvitro.ready.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.eviware.soapui.SoapUI;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.model.Setting;
import com.welvitro.ready.db.model.SettingsHolder;
import com.welvitro.ready.db.model.dashboard.ChildResultEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestResultEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultEntry;
import com.welvitro.ready.db.model.dashboard.RunResultEntry;
import com.welvitro.ready.db.model.dashboard.SecureScanRun;
import com.welvitro.ready.db.model.dashboard.TestCaseResultEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteResultEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.init.liquibase.DashboardSchemaChecker;
import com.welvitro.ready.db.repository.DashboardTableCleaner;
import com.welvitro.ready.db.repository.jdbc.dashboard.JdbcDashboardBaseRepository;
import com.welvitro.ready.db.util.DashboardSizeChecker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dashboard database as DashboardDbModule builds it from dashboard-db-changelog.xml: rows go in
 * through the CRUD repositories and come out of the statistics queries.
 */
public class DashboardDbTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();
    private static String userHome;
    private static Injector injector;
    private static DashboardRepositoryRegistry registry;
    private static long workspaceDbId;
    private final Date today = new Date();

    @BeforeClass
    public static void startModule() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        SoapUI.setSoapUICore(null);
        injector = Guice.createInjector(new DashboardDbModule());
        registry = injector.getInstance(DashboardRepositoryRegistry.class);
        workspaceDbId = registry.getWorkspaceRepository().addDistinct("Workspace", "ws-1", "/work/ws.xml");
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    private long runResult(String executionId, long started, String status, long passed, long failed) {
        long projectDbId = registry.getProjectRepository().addDistinct("Project", "project-1");
        long environmentDbId = registry.getEnvironmentRepository().addDistinct("env-1", projectDbId, "Default");
        long executionDbId = registry.getExecutionRepository().addDistinct(executionId, environmentDbId, workspaceDbId);
        ChildResultEntry children = new ChildResultEntry();
        children.setPassedCount(passed);
        children.setFailedCount(failed);
        RunResultEntry run = new RunResultEntry();
        run.setExecutionId(executionDbId);
        run.setChildResultId(registry.getChildResultRepository().add(children));
        run.setStarted(new Date(started));
        run.setStatusId(registry.getStatusRepository().addDistinct(status));
        run.setTimeTaken(1500);
        return registry.getRunResultRepository().add(run);
    }

    @Test
    public void suiteAndCaseTilesReadTheLatestRunOfToday() {
        long projectDbId = registry.getProjectRepository().addDistinct("Project", "project-1");
        long suiteDbId = registry.getTestSuiteRepository().addDistinct("suite-1", "Suite", projectDbId);
        long caseDbId = registry.getTestCaseRepository().addDistinct("case-1", "Case", suiteDbId);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            TestSuiteResultEntry suiteResult = new TestSuiteResultEntry();
            suiteResult.setTestSuiteId(suiteDbId);
            suiteResult.setResultId(runResult("suite-exec-" + i, now - 1000 + i, i == 0 ? "FAILED" : "FINISHED", 2, 1 - i));
            registry.getTestSuiteResultsRepository().add(suiteResult);
            TestCaseResultEntry caseResult = new TestCaseResultEntry();
            caseResult.setTestCaseId(caseDbId);
            caseResult.setResultId(runResult("case-exec-" + i, now - 1000 + i, "FINISHED", 3, 0));
            registry.getTestCaseResultRepository().add(caseResult);
            assertEquals(caseDbId, registry.getTestCaseResultRepository().findById(caseResult.getId()).getTestCaseId());
        }

        List<TestSuiteRunHistoryEntry> suites = registry.getTestSuiteStatRepository()
                .findLatestTestSuiteRunsBetweenDates(today, today, workspaceDbId);
        assertEquals(1, suites.size());
        assertEquals("FINISHED", suites.get(0).getStatus());
        assertEquals(0, suites.get(0).getFailedChildrenCount());
        assertEquals(1, registry.getTestCaseStatRepository().findLatestTestCaseRunsBetweenDates(today, today, workspaceDbId).size());
        assertFalse(registry.getTestSuiteStatRepository().isEmpty());
    }

    private SecureScanRun scan(String executionId, String status) {
        SecureScanRun run = new SecureScanRun();
        run.setWorkspaceName("Workspace");
        run.setWorkspaceId("ws-1");
        run.setWorkspacePath("/work/ws.xml");
        run.setProjectName("Project");
        run.setProjectId("project-1");
        run.setTestSuiteName("Suite");
        run.setTestSuiteId("suite-1");
        run.setTestCaseName("Case");
        run.setTestCaseId("case-1");
        run.setEnvironmentId("env-1");
        run.setEnvironmentName("Default");
        run.setExecutionId(executionId);
        run.setStarted(new Timestamp(System.currentTimeMillis()));
        run.setDuration(20L);
        run.setStatus(status);
        run.setRequestName("GET item");
        run.setRequestId("request-1");
        run.setSecurityTestName("Security");
        run.setSecurityTestId("security-1");
        run.setScanName("SQL Injection");
        run.setScanId("scan-1");
        return run;
    }

    @Test
    public void securityTileReadsTheNewestResultOfEachScan() {
        registry.getSecurityScanResultRepository().add(scan("scan-exec-1", "FAILED"));
        registry.getSecurityScanResultRepository().add(scan("scan-exec-2", "PASSED"));

        Date midnight = java.sql.Date.valueOf(LocalDate.now());
        List<SecureScanRun> runs = registry.getSecurityScanResultRepository()
                .findBetweenDatesBy(midnight, midnight, "workspaceDbId", workspaceDbId);
        assertEquals(1, runs.size());
        assertEquals("PASSED", runs.get(0).getStatus());
        assertEquals("SQL Injection", runs.get(0).getScanName());
    }

    @Test
    public void aFailedSchemaUpdateLeavesTheDashboardOff() throws Exception {
        // A database left half made: the first change set's table is there, the change log isn't.
        System.setProperty("user.home", home.newFolder().getPath());
        try {
            try (Connection connection = DriverManager.getConnection(
                    "jdbc:h2:file:" + ReadyApiPaths.readyApiDatabaseDir().resolve("dashboard"), "sa", "")) {
                connection.createStatement().execute("create table workspace (id bigint)");
            }
            assertFalse(Guice.createInjector(new DashboardDbModule()).getInstance(DashboardSchemaChecker.class).isCompatibleWithSchema());
        } finally {
            System.setProperty("user.home", home.getRoot().getPath());
        }
    }

    private static WorkspaceIdentity workspace() {
        return new WorkspaceIdentity("ws-1", "Workspace", "/work/ws.xml");
    }

    @Test
    public void loadTileListsRunsOfAllProjects() {
        long executionDbId = registry.getExecutionRepository().addDistinct("load-exec", null, workspaceDbId);
        LoadUITestEntry test = new LoadUITestEntry();
        test.setModelItemId("load-1");
        test.setLoadUITestName("Load");
        test.setProjectId(registry.getProjectRepository().addDistinct("Project", "project-1"));
        LoadUITestRunResultEntry run = new LoadUITestRunResultEntry();
        run.setExecutionId(executionDbId);
        run.setStartDateTime(new Date());
        run.setStatusId(registry.getStatusRepository().addDistinct("FINISHED"));
        run.setAverageTimeTaken(42);
        LoadUITestResultEntry link = new LoadUITestResultEntry();
        link.setLoadUITestId(registry.getLoadUITestRepository().add(test));
        link.setResultId(registry.getLoadUITestRunResultRepository().add(run));
        registry.getLoadUITestResultRepository().add(link);

        WorkspaceIdentity workspace = workspace();
        assertEquals(42, registry.getLoadUITestRunResultsRepository()
                .findRuns(workspace, "All Projects", null, today, today, false).get(0).getAverageTimeTaken());
        assertEquals(1, registry.getLoadUITestRunResultsRepository()
                .findRuns(workspace, "project-1", "load-1", today, today, true).size());
    }

    @Test
    public void cleanupDeletesTheOldestExecutionsWithTheirResults() throws Exception {
        DashboardTableCleaner cleaner = injector.getInstance(DashboardTableCleaner.class);
        runResult("cleanup-exec-1", System.currentTimeMillis(), "FINISHED", 1, 0);
        int executions = registry.getExecutionRepository().findAll().size();
        int results = registry.getRunResultRepository().findAll().size();
        long oldest = registry.getExecutionRepository().findAll().stream().mapToLong(e -> e.getId()).min().getAsLong();

        cleaner.deleteOldExecutions(1);
        assertEquals(executions - 1, registry.getExecutionRepository().findAll().size());
        assertTrue(registry.getRunResultRepository().findAll().stream().noneMatch(r -> r.getExecutionId() == oldest));
        assertTrue(registry.getRunResultRepository().findAll().size() < results);
        Set<Long> usedChildren = registry.getRunResultRepository().findAll().stream().map(r -> r.getChildResultId()).collect(Collectors.toSet());
        assertTrue(registry.getChildResultRepository().findAll().stream().allMatch(c -> usedChildren.contains(c.getId())));

        runResult("cleanup-exec-2", System.currentTimeMillis(), "FINISHED", 1, 0);
        ((JdbcDashboardBaseRepository) registry.getRunResultRepository()).getJdbcTemplate().getJdbcOperations().execute("checkpoint");
        SettingsHolder settings = new SettingsHolder();
        new DashboardSizeChecker(cleaner, settings);
        settings.set(Setting.MAX_DASHBOARD_SIZE, "0");
        assertFalse(cleaner.hasExecutions());
    }
}
