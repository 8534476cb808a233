package com.welvitro.ready.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.db.model.TestRunHistoryEntry;
import com.welvitro.ready.db.model.TestRunType;
import com.welvitro.ready.db.model.TestStepRunHistoryEntry;
import com.welvitro.ready.db.repository.TestRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.TestStepRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestRunHistoryEntryRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test history database as DbModule builds it from db-changelog.xml in a scratch home folder.
 */
public class TestHistoryDbTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();
    private static String userHome;
    private static TestRunHistoryEntryRepository runs;
    private static TestStepRunHistoryEntryRepository steps;
    private static DatabaseBackupAndRestore backups;

    @BeforeClass
    public static void startModule() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        SoapUI.setSoapUICore(null);
        TestHistory.enable();
        Injector injector = Guice.createInjector(new DbModule());
        assertTrue(injector.getInstance(SchemaVersionChecker.class).isCompatibleWithSchema());
        runs = injector.getInstance(TestRunHistoryEntryRepository.class);
        steps = injector.getInstance(TestStepRunHistoryEntryRepository.class);
        backups = injector.getInstance(DatabaseBackupAndRestore.class);
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    private static TestRunHistoryEntry run(String modelItemId, String executionId) {
        TestRunHistoryEntry entry = new TestRunHistoryEntry();
        entry.setModelItemId(modelItemId);
        entry.setProjectId("project-1");
        entry.setName("Case " + modelItemId);
        entry.setExecutionId(executionId);
        entry.setType(TestRunType.TEST_CASE);
        entry.setStarted(new Date());
        runs.add(entry);
        return entry;
    }

    private static TestStepRunHistoryEntry step(String executionId, String response) {
        return TestStepRunHistoryEntry.Builder.newInstance()
                .withExecutionId(executionId).withTestStepId("step-1").withTestStepName("GET item")
                .withTestCaseId("case-1").withStatus("OK").withTimeStamp(System.currentTimeMillis())
                .withResponseContent(response.getBytes(StandardCharsets.UTF_8))
                .withResponseHeaders(Map.of("Content-Type", List.of("text/plain")))
                .withMessage("took long", "WARNING")
                .build();
    }

    @Test
    public void storesARunWithItsStepsHeadersAndMessages() {
        run("case-a", "exec-a");
        steps.addWithLimit(step("exec-a", "hello"), null, "case-a");

        TestStepRunHistoryEntry stored = steps.findByExecutionId("exec-a", true).get(0);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), stored.getResponseContent());
        assertEquals(List.of("text/plain"), stored.getResponseHeaders().get("Content-Type"));
        assertEquals("WARNING", stored.getTestStepRunMessages().get(0).getType());
        assertEquals(1, runs.findLatestNonArchivedRuns("case-a", 10, true).size());

        steps.deleteRun("exec-a");
        assertTrue(steps.findByExecutionId("exec-a", false).isEmpty());
    }

    @Test
    public void pruningKeepsTheNewestAndTheSavedRuns() {
        TestRunHistoryEntry saved = run("case-b", "exec-b0");
        steps.addWithLimit(step("exec-b0", "r0"), null, "case-b");
        runs.saveForever(saved);
        for (int i = 1; i <= 3; i++) {
            run("case-b", "exec-b" + i);
            steps.addWithLimit(step("exec-b" + i, "r" + i), 2, "case-b");
        }
        assertTrue(steps.findByExecutionId("exec-b1", false).isEmpty());
        assertTrue(steps.findByExecutionId("exec-b2", false).isEmpty());
        assertEquals(1, steps.findByExecutionId("exec-b3", false).size());
        assertEquals(1, steps.findByExecutionId("exec-b0", false).size());
        assertEquals(1, runs.findArchivedRuns("case-b").size());
    }

    @Test
    public void aNewBaselineReplacesTheOldOne() {
        TestRunHistoryEntry first = run("case-c", "exec-c1");
        TestRunHistoryEntry second = run("case-c", "exec-c2");
        runs.setAsBaseline(first);
        runs.setAsBaseline(second);
        assertEquals("exec-c2", runs.findBaseline("case-c").getExecutionId());
        assertNull(runs.findBaseline("case-none"));
    }

    @Test
    public void restoreBringsBackTheBackedUpRuns() throws Exception {
        run("case-d", "exec-d1");
        File backup = new File(home.getRoot(), "history.zip");
        backups.backup(backup);
        run("case-d", "exec-d2");
        backups.restore(backup);
        assertNull(runs.findByModelItemAndExecutionId("case-d", "exec-d2"));
        assertEquals("exec-d1", runs.findByModelItemAndExecutionId("case-d", "exec-d1").getExecutionId());
    }

    @Test
    public void aFailedSchemaUpdateLeavesHistoryOff() throws Exception {
        // A database left half made: the first change set's table is there, the change log isn't.
        System.setProperty("user.home", home.newFolder().getPath());
        try {
            try (Connection connection = DriverManager.getConnection(
                    "jdbc:h2:file:" + ReadyApiPaths.readyApiDatabaseDir().resolve("readyapi"), "sa", "")) {
                connection.createStatement().execute("create table test_run_history (id bigint)");
            }
            assertFalse(Guice.createInjector(new DbModule()).getInstance(SchemaVersionChecker.class).isCompatibleWithSchema());
        } finally {
            System.setProperty("user.home", home.getRoot().getPath());
        }
    }

    @Test
    public void disabledHistoryBindsTheNullRepositories() {
        TestHistory.disable();
        try {
            assertTrue(Guice.createInjector(new DbModule()).getInstance(TestRunHistoryEntryRepository.class)
                    instanceof NullTestRunHistoryEntryRepository);
        } finally {
            TestHistory.enable();
        }
    }
}
