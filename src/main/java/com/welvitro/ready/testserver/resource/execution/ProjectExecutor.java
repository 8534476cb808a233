/*
 * Accepts a posted test project with its execution parameters, validates it, and runs it as a test
 * job on a thread pool sized by the licensed concurrent job limit. executeProject rejects bad
 * input early, and checks file dependencies before handing off to runJob. runJob counts steps for
 * analytics, registers a TestJob and starts it. The runner is built lazily by a supplier when the
 * job actually runs. Every completion goes through onJobComplete, which persists the report,
 * generates a report file, posts a finished event and an optional JSON callback, then always
 * releases the project, mock ports, counters and temporary files. A license message received on
 * the event bus resizes both job pools.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.AbstractTestPropertyHolderWsdlModelItem;
import com.eviware.soapui.impl.wsdl.ProjectEncryptionAssertor;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMockResponseTestStep;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunContext;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.SecurityTestRunContext;
import com.eviware.soapui.security.SecurityTestRunnerImpl;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.ProjectExecutionFinishedMessage;
import com.welvitro.ready.testserver.ReadyApiTestServerSecurityManager;
import com.welvitro.ready.testserver.ReportCreator;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.model.CustomProperties;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.resource.listener.FileAccessValidatorStepListener;
import com.welvitro.ready.testserver.resource.listener.TestCaseExecutionCounter;
import com.welvitro.ready.testserver.util.LogUtil;
import com.welvitro.ready.testserver.util.TestStepCounter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor registers the instance on the global event bus, so it receives license messages
 * for as long as that registration holds. All jobs share its executors, counters and listeners.
 */
public class ProjectExecutor {

    /**
     * Keys under which setProxyProperties copies the job's proxy settings onto every run context,
     * where anything with access to that context can read them.
     */
    public static final String TESTSERVER_PROXY_HOST = "testserver.proxy.host";
    public static final String TESTSERVER_PROXY_PORT = "testserver.proxy.port";
    public static final String TESTSERVER_PROXY_USERNAME = "testserver.proxy.username";
    public static final String TESTSERVER_PROXY_PASSWORD = "testserver.proxy.password";
    public static Logger logger = LoggerFactory.getLogger(ProjectExecutor.class);
    /**
     * Used only by sendReportToEndpoint, so the HTTP post to a callback URL runs off the thread
     * that completed the job. At most five posts run at once and the rest wait in the pool's
     * queue.
     */
    private final ThreadPoolExecutor callbackExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    private final ProjectValidator projectValidator = new ProjectValidator();
    private final Executions executions;
    private final TestCaseExecutionCounter caseExecutionCounter;
    /**
     * Runs the test jobs. Its core and maximum sizes both equal the concurrent job limit, and jobs
     * beyond that wait in a priority queue.
     */
    private final ThreadPoolExecutor jobExecutor;
    /**
     * Handed to TestJob.start together with jobExecutor, and resized alongside it when the license
     * changes.
     */
    private final ScheduledThreadPoolExecutor scheduledExecutor;
    private final ReportCreator reportCreator;
    private final UsageLimits usageLimits;
    private final StatsCollector statsCollector;
    private final FileAccessValidatorStepListener fileAccessValidatorListener;

    public ProjectExecutor(Executions executions, UsageLimits usageLimits, StatsCollector statsCollector,
                           ReportCreator reportCreator, TestServerConfiguration configuration) {
        this.executions = executions;
        // A single counter shared by all jobs and keyed by execution id; onJobComplete reads an
        // id's counts and then clears them.
        caseExecutionCounter = new TestCaseExecutionCounter();
        fileAccessValidatorListener = new FileAccessValidatorStepListener(configuration);
        // Raised to at least 1, because ThreadPoolExecutor refuses a maximum pool size of zero at
        // construction.
        final int maxAllowedJobs = concurrentJobLimit(usageLimits);
        // With core equal to maximum, the zero keep-alive has no effect. The PriorityBlockingQueue
        // is unbounded (11 is only its initial capacity), so extra jobs are queued rather than
        // rejected and are ordered by RunnableWithPriority's comparator.
        jobExecutor = new ThreadPoolExecutor(
                maxAllowedJobs,
                maxAllowedJobs,
                0L,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(11, RunnableWithPriority.getComparator()));
        this.usageLimits = usageLimits;
        this.statsCollector = statsCollector;
        // Starts with the same thread count as the job pool, which is already clamped to at least
        // 1.
        scheduledExecutor = new ScheduledThreadPoolExecutor(jobExecutor.getCorePoolSize());
        this.reportCreator = reportCreator;
        // Cancelled scheduled tasks are removed from the queue immediately, instead of staying
        // there until their delay expires.
        scheduledExecutor.setRemoveOnCancelPolicy(true);
        // Registration is what routes LicenseMessage events to handleLicenseUpdateMessage.
        EventBus.getEventBus().register(this);
    }

    /**
     * Ownership of the project passes to the job only when runJob is reached. On any exception, or
     * when dependencies are unresolved, the project is released here. Unresolved dependencies give
     * a 412 response whose body is their collection. Validation failures surface as
     * BadRequestException and are rethrown after the release.
     */
    public Response executeProject(ExecutionParameters parameters, Long fileSize, WsdlProjectPro wsdlProjectPro,
                                   String executionId, String remoteHost, List<CustomProperties> customProperties) throws IOException {
        try {
            // Decryption is checked first, before anything reads test suites, environments or
            // properties from the project.
            ProjectEncryptionAssertor.assertDecryption(wsdlProjectPro);
            assertProjectHasTestSuite(wsdlProjectPro);

            validateParameters(parameters);

            // Both the certificate path and its password are written as project properties, but
            // only when a certificate file name is given. A blank name leaves any existing values
            // untouched.
            if (StringUtils.isNotBlank(parameters.getClientCertFileName())) {
                wsdlProjectPro.setPropertyValue("projectClientCertificatePath", parameters.getClientCertFileName());
                wsdlProjectPro.setPropertyValue("projectClientCertificatePassword", parameters.getClientCertPassword());
            }

            //fail job early if the given environment name is invalid
            if (StringUtils.isNotBlank(parameters.getEnvironment())) {
                String environmentName = parameters.getEnvironment();
                // The environment name must exactly match one of the project's environment names,
                // case included. For example, "staging" does not match an environment called
                // "Staging".
                if (!Arrays.asList(wsdlProjectPro.getEnvironmentNames()).contains(environmentName)) {
                    throw new BadRequestException("Invalid environment name '" + environmentName + "'");
                }
                wsdlProjectPro.setActiveEnvironment(environmentName);
            }

            // Every validator message is joined into a single 400 message by
            // buildValidationMessage.
            List<String> validationMessages = projectValidator.validate(wsdlProjectPro);
            if (!validationMessages.isEmpty()) {
                throw new BadRequestException(buildValidationMessage(validationMessages));
            }

            // A null file size is logged as 0. The user name goes through LogUtil.sanitize before
            // being logged.
            logger.info("Project posted by user {} from remote host {}, ExecutionID = {}, file size = {}",
                    LogUtil.sanitize(parameters.getUser().getUserName()), remoteHost, executionId, fileSize == null ? 0L : fileSize);

            FileDependenciesFinder fileDependenciesFinder = new FileDependenciesFinder();
            Collection<?> unresolvedDeps =
                    fileDependenciesFinder.findUnresolvedDependencies(executionId, wsdlProjectPro, parameters);
            if (!unresolvedDeps.isEmpty()) {
                // No job will take over this project, so it is released here before the 412 is
                // returned.
                wsdlProjectPro.release();
                return Response.status(Response.Status.PRECONDITION_FAILED).entity(unresolvedDeps).build();
            }
            return runJob(parameters, wsdlProjectPro, executionId, ExecutionType.PROJECT, customProperties);
        } catch (Exception e) {
            // Release happens before rethrowing, so a failed request does not keep the project
            // loaded. The original exception propagates unchanged.
            if (wsdlProjectPro != null) {
                wsdlProjectPro.release();
            }
            throw e;
        }
    }

    /**
     * The priority flag can only be flipped while a job is still queued. A queued job is stopped
     * and then restarted on the same executors, reusing its existing sequence number instead of
     * taking a new one. The restarted future gets the same completion handler, with willBeQueued
     * passed as true. onJobComplete ignores completions while the job reports a priority change in
     * progress.
     */
    public Response updatePriority(String id, boolean priority) {
        Optional<TestJob> testJobInProgress = executions.getTestJobInProgress(id);
        if (testJobInProgress.isEmpty()) {
            throw new NotFoundException("Queued test job not found");
        }
        TestJob testJob = testJobInProgress.get();
        // Asking for the priority the job already has returns 200 without any change, whatever the
        // job's status.
        if (testJob.getParameters().isPriorityJob() == priority) {
            return Response.ok().build();
        } else if (testJob.getStatus().equals(TestJobSummary.StatusEnum.QUEUED)) {
            // If the job cannot be stopped for the change, its flag stays as it was and the
            // request fails with 400.
            if (testJob.stopForPriorityChange()) {
                testJob.getParameters().setPriorityJob(priority);
                testJob.start(jobExecutor, scheduledExecutor, testJob.getRunnable().getSeqNum())
                        .whenComplete((ok, ex) -> onJobComplete(testJob,
                                testJob.getParameters().getCallbackUrl(), ex, true));
                // Listeners are told about the status change asynchronously, after the job has
                // been restarted.
                EventBus.getEventBus().postAsync(new TestRunnerStatusMessage(testJob));
                return Response.ok().build();
            }
            throw new BadRequestException("Test job priority could not be changed");
        }
        // Running or finished jobs reach this 400, and the message names the current status.
        throw new BadRequestException(String.format("Change priority of a test job with status %s not allowed",
                testJob.getStatus()));
    }

    private void validateParameters(ExecutionParameters parameters) {
        // A callback value that ExecutionParameters judges not to be a URL is rejected before any
        // job is created.
        if (parameters.hasNonUrlCallback()) {
            throw new BadRequestException("Malformed callback URL");
        }
        if (parameters.isSecurityTestSelected()) {
            throw new BadRequestException("Parameters testSuiteName and testCaseName are not allowed when securityTestName is used");
        }
    }

    private void assertProjectHasTestSuite(WsdlProjectPro wsdlProject) {
        if(wsdlProject.getTestSuiteList().isEmpty()) {
            throw new BadRequestException("Project does not contain a test suite");
        }
    }

    /**
     * Values are copied exactly as given, including nulls, and the proxy password ends up in the
     * run context along with the rest.
     */
    private void setProxyProperties(ExecutionParameters params, TestRunContext runContext) {
        runContext.setProperty(TESTSERVER_PROXY_HOST, params.getProxyHost());
        runContext.setProperty(TESTSERVER_PROXY_PORT, params.getProxyPort());
        runContext.setProperty(TESTSERVER_PROXY_USERNAME, params.getProxyUsername());
        runContext.setProperty(TESTSERVER_PROXY_PASSWORD, params.getProxyPassword());
    }

    /**
     * When the pool is already full, willBeQueued is true. For example, with a limit of 2 and 2
     * active jobs, a third job is registered as queued. Synchronous requests block until the job
     * completes and then return the final report. Asynchronous requests return a report of the
     * just-registered job straight away. Errors thrown while counting steps or resolving tags
     * happen before registration, so they go back to executeProject, which releases the project.
     */
    Response runJob(ExecutionParameters parameters, WsdlProjectPro wsdlProject, String executionId,
                    ExecutionType executionType, List<CustomProperties> customProperties) throws IOException {
        final boolean isAsync = parameters.isAsync();
        final String callbackUrl = parameters.getCallbackUrl();
        // This must run before countRequestSteps and createRunner. It fills in the suite name for
        // a request that gives only a case name, so both of those take the suite-and-case branch.
        setTestSuiteName(wsdlProject, parameters);

        final CountAndType countAndType = countRequestSteps(wsdlProject, parameters);
        // The callbackUrl attribute is the string "true" when a callback is set and an empty
        // string otherwise. The URL itself is never sent.
        Analytics.trackAction(AnalyticsAction.TESTJOB_REQUEST_SUBMITTED.getCategory(),
                AnalyticsAction.TESTJOB_REQUEST_SUBMITTED.getActionName(),
                new String[]{
                "numberOfSteps", String.valueOf(countAndType.getCount()),
                "jobType", String.valueOf(countAndType.getJobType()),
                "asyncExecution", String.valueOf(isAsync),
                "dataType", executionType.getDataType(),
                "callbackUrl", StringUtils.isNotBlank(callbackUrl) ? "true" : ""});
        // The resolved ids are discarded. The call only makes unknown tags fail with 400 before
        // the job is registered.
        resolveTagIds(wsdlProject, parameters.getTags()); // just for validation
        // This snapshot is taken before the job is submitted. It is later passed to registerJob,
        // persistExecution and ProjectReleaseAndReopen.
        boolean willBeQueued = jobExecutor.getActiveCount() >= jobExecutor.getMaximumPoolSize();
        String projectName = wsdlProject.getName();
        // Passed to createRunnerSupplier as the supplier of the project the runner will use.
        ProjectReleaseAndReopen onWaitComplete =
                new ProjectReleaseAndReopen(parameters, wsdlProject, executionId, willBeQueued);
        // Nothing in the supplier runs until the job starts, so custom properties, listeners and
        // mock-port marking all happen on the job's thread.
        Supplier<TestRunner> runnerSupplier = createRunnerSupplier(parameters, onWaitComplete, executionId, customProperties);
        TestJob testJob = new TestJob(parameters, runnerSupplier, executionId, statsCollector, projectName);
        executions.registerJob(testJob, willBeQueued);
        logger.info(executionType.getLogMessage(), testJob.getExecutionId());
        // whenComplete runs onJobComplete on success and on failure, and passes any exception
        // through as ex.
        CompletableFuture<?> completable = testJob.start(jobExecutor, scheduledExecutor)
                .whenComplete((ok, ex) -> onJobComplete(testJob, callbackUrl, ex, willBeQueued));
        if (!isAsync) {
            try {
                completable.get();
            } catch (InterruptedException e) {
                // An interrupted wait restores the interrupt flag and still returns the current
                // report response instead of failing the request.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // error is handled by onJobComplete() already
            }
        }

        return executions.createReportResponse(testJob, parameters.getReportType());
    }

    private Supplier<TestRunner> createRunnerSupplier(
            ExecutionParameters parameters,
            Supplier<WsdlProjectPro> projectSupplier,
            String executionId,
            List<CustomProperties> customProperties) {
        // The order matters. Custom properties are applied before the runner exists. The execution
        // id and proxy settings are set on the run context before listeners are attached. Mock
        // ports are marked here and unmarked in onJobComplete's finally block.
        return () -> {
            WsdlProjectPro project = projectSupplier.get();
            if (customProperties != null){
                applyCustomProperties(customProperties,project);
            }
            TestRunner runner = createRunner(project, parameters);
            runner.getRunContext().setProperty("ExecutionID", executionId);
            setProxyProperties(parameters, runner.getRunContext());
            attachRunListeners(runner);
            markMockPortsInUse(runner);
            return runner;
        };
    }

    /**
     * Properties without a target name go onto the project. Targeted sets are keyed by target
     * name, so if two sets share a name, the later one replaces the earlier. A target name is
     * applied to every suite and every case with that name, so a name shared by a suite and a case
     * sets both. Names that match nothing are ignored, and test steps are never targeted.
     */
    private void applyCustomProperties(final List<CustomProperties> customProperties, final WsdlProjectPro project) {
        final Map<String, CustomProperties> propsMap = new HashMap<>();

        for (CustomProperties customProperty : customProperties) {
            if (StringUtils.isBlank(customProperty.getTargetName())) {
                //properties without a target name are set on the project
                for (Map.Entry<String, String> prop : customProperty.getProperties().entrySet()) {
                    project.setPropertyValue(prop.getKey(), prop.getValue());
                }
            } else {
                propsMap.put(customProperty.getTargetName(), customProperty);
            }
        }
        //apply targeted properties to the items with matching names
        for (WsdlTestSuite wsdlTestSuite : project.getTestSuiteList()) {
            applyPropertiesToItem(wsdlTestSuite, propsMap);
            for (WsdlTestCase wsdlTestCase : wsdlTestSuite.getTestCaseList()) {
                applyPropertiesToItem(wsdlTestCase, propsMap);
            }
        }
    }

    private void applyPropertiesToItem(final AbstractTestPropertyHolderWsdlModelItem<?> wsdlModelItem, final Map<String, CustomProperties> propsMap) {
        // A suite and a case with the same name receive the same property set.
        CustomProperties setOfProperties = propsMap.get(wsdlModelItem.getName());
        if (setOfProperties != null) {
            for (Map.Entry<String, String> prop : setOfProperties.getProperties().entrySet()) {
                wsdlModelItem.setPropertyValue(prop.getKey(), prop.getValue());
            }
        }
    }

    @Handler
    public void handleLicenseUpdateMessage(LicenseMessage message) {
        // Only messages for the TestEngine module, compared case-insensitively, resize the pools.
        // The new limit is used as given, without the minimum of 1 applied in the constructor.
        if (LicensedModule.TestEngine.name().equalsIgnoreCase(message.getLicensedModuleName())) {
            int maxAllowedJobs = usageLimits.getAllowedConcurrentJobs();
            resizePool(jobExecutor, maxAllowedJobs);
            resizePool(scheduledExecutor, maxAllowedJobs);
        }
    }

    /**
     * ThreadPoolExecutor rejects a core size above the maximum and a maximum below the core, so
     * the order depends on the direction. Growing from 2 to 4 sets the maximum to 4 and then the
     * core to 4. Shrinking from 4 to 1 sets the core to 1 and then the maximum to 1. A limit of 0
     * sets the core to 0 and leaves the maximum unchanged.
     */
    private void resizePool(ThreadPoolExecutor executor, int maxAllowedJobs) {
        if (maxAllowedJobs > executor.getCorePoolSize()) {
            executor.setMaximumPoolSize(maxAllowedJobs);
            executor.setCorePoolSize(maxAllowedJobs);
        } else {
            // shrink the core size first, since the maximum pool size may not drop below it
            executor.setCorePoolSize(maxAllowedJobs);
            // the maximum pool size must stay positive
            if (maxAllowedJobs > 0) {
                executor.setMaximumPoolSize(maxAllowedJobs);
            }
        }
    }

    /**
     * Both listeners are added to every test case the runner covers: all cases of the project, all
     * cases of the suite, or the single case. Runners of any other type get no listeners here.
     */
    private void attachRunListeners(TestRunner runner) {
        if (runner instanceof ProjectRunner) {
            ProjectRunner projectRunner = (ProjectRunner) runner;
            addListenerToProject(projectRunner.getProject(), caseExecutionCounter);
            addListenerToProject(projectRunner.getProject(), fileAccessValidatorListener);
        } else if (runner instanceof TestSuiteRunner) {
            TestSuiteRunner suiteRunner = (TestSuiteRunner) runner;
            addListenerToSuite(suiteRunner.getTestSuite(), caseExecutionCounter);
            addListenerToSuite(suiteRunner.getTestSuite(), fileAccessValidatorListener);
        } else if (runner instanceof TestCaseRunner) {
            ((TestCaseRunner) runner).getTestCase().addTestRunListener(caseExecutionCounter);
            ((TestCaseRunner) runner).getTestCase().addTestRunListener(fileAccessValidatorListener);
        }
    }

    private void markMockPortsInUse(TestRunner runner) {
        forEachMockResponsePort(runner, ReadyApiTestServerSecurityManager::addMockResponsePortInUse);
    }

    private void forEachMockResponsePort(TestRunner runner, IntConsumer consumer) {
        // Walks every step of the whole project that contains the runnable, not just the steps in
        // the run's scope. A port used by several mock response steps is passed to the consumer
        // once per step.
        ModelSupport.getModelItemProject(runner.getTestRunnable()).getTestSuiteList().stream()
                .map(TestSuite::getTestCaseList)
                .flatMap(Collection::stream)
                .map(TestCase::getTestStepList)
                .flatMap(Collection::stream)
                .filter(testStep -> testStep instanceof WsdlMockResponseTestStep)
                .map(testStep -> ((WsdlMockResponseTestStep) testStep).getPort())
                .mapToInt(Integer::intValue)
                .forEach(consumer);
    }

    /**
     * Any exception marks the job failed with its message before the report is built, so the
     * persisted report reflects the failure. Persisting, report generation, the finished event and
     * the callback run in that order. Any Throwable among them is logged and not propagated, so
     * the finally block always cleans up. If no runner was ever created, no project is released
     * and no ports are unmarked here, and the time logged is 0.
     */
    private void onJobComplete(TestJob jb, String callbackUrl, Throwable ex, boolean willBeQueued) {
        // A completion caused by stopping the job for a priority change is skipped entirely. The
        // restarted future handles the real completion.
        if(jb.isPriorityChanging()) {
            return;
        }
        try {
            if (ex != null) {
                logger.error("Execution with executionId " + jb.getExecutionId() + " failed.", ex);
                jb.markFailed(ex.getMessage());
            }

            TestJobReport report = TestJobSummaryFactory.createJobReport(jb);
            // The id returned here links the generated report file and the finished event to the
            // persisted execution.
            long reportId = executions.persistExecution(jb.getExecutionId(), report.getStatus().name(), report,
                    jb.getUser().getId(), willBeQueued);
            createJobReport(jb, reportId, jb.getExecutionId());
            EventBus.getEventBus().post(new ProjectExecutionFinishedMessage(jb, reportId));

            if (StringUtils.isNotBlank(callbackUrl)) {
                // Sent only after the execution has been persisted, and the post itself runs on
                // the callback pool.
                sendReportToEndpoint(callbackUrl, report);
            }
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        } finally {
            long timeTaken = 0;
            Optional<TestRunner> runnerOptional = jb.getTestRunner();
            if (runnerOptional.isPresent()) {
                TestRunner testRunner = runnerOptional.get();
                // This undoes markMockPortsInUse, port for port, over the same project walk.
                unmarkMockPortsInUse(testRunner);
                // Releases the project that the runner's supplier obtained; this is the point
                // where the job gives up its ownership of the project.
                ModelSupport.getModelItemProject(testRunner.getTestRunnable()).release();
                timeTaken = testRunner.getTimeTaken();
            }
            String id = jb.getExecutionId();
            int amountOfCases = caseExecutionCounter.getCasesCounter(id);
            int amountOfSteps = caseExecutionCounter.getStepsCounter(id);
            // Counts are read before they are cleared, so the log line still shows them.
            caseExecutionCounter.clearExecutionCounts(id);
            logger.info("Execution with ExecutionID {} executed {} test cases with {} test steps in {} ms", id, amountOfCases, amountOfSteps, timeTaken);
            // Temporary files for this execution id are removed whatever the outcome.
            TempFiles.deleteFiles(id);
        }
    }

    /**
     * Report generation failures are only logged, so the finished event and the callback still go
     * out.
     */
    private void createJobReport(TestJob testJob, long id, String executionId) {
        try {
            reportCreator.createReport(testJob, id);
        } catch (Exception e) {
            logger.error("Failed to create PDF report for execution " + executionId, e);
        }
    }

    private void unmarkMockPortsInUse(TestRunner runner) {
        forEachMockResponsePort(runner, ReadyApiTestServerSecurityManager::removeMockResponsePortInUse);
    }

    private void addListenerToProject(Project project, TestRunListener listener) {
        for (TestSuite testSuite : project.getTestSuiteList()) {
            addListenerToSuite(testSuite, listener);
        }
    }

    private void addListenerToSuite(TestSuite testSuite, TestRunListener listener) {
        for (TestCase testCase : testSuite.getTestCaseList()) {
            testCase.addTestRunListener(listener);
        }
    }

    /**
     * Uses the same branch order as createRunner: a security test name wins, then suite and case
     * together, then case alone, then suite alone, then the whole project. A name that is not
     * found gives a 400 before the job is registered.
     */
    private CountAndType countRequestSteps(WsdlProjectPro project, ExecutionParameters parameters) {
        String testSuiteName = parameters.getTestSuiteName();
        String testCaseName = parameters.getTestCaseName();
        String securityTestName = parameters.getSecurityTestName();
        if (StringUtils.isNotBlank(securityTestName)) {
            return countSecurityTestSteps(project, parameters)
                    .orElseThrow(() -> securityTestNotFound(securityTestName));
        } else if (StringUtils.isNotBlank(testCaseName) && StringUtils.isNotBlank(testSuiteName)) {
            // If the suite does not exist, the list holds a single null. countCaseSteps skips it
            // and returns empty, which leads to caseNotFoundInSuite.
            return countCaseSteps(Collections.singletonList(project.getTestSuiteByName(testSuiteName)), testCaseName)
                    .orElseThrow(() -> caseNotFoundInSuite(testCaseName, testSuiteName));
        } else if (StringUtils.isNotBlank(testCaseName)) {
            return countCaseSteps(project.getTestSuiteList(), testCaseName)
                    .orElseThrow(() -> caseNotFound(testCaseName));
        } else if (StringUtils.isNotBlank(testSuiteName)) {
            return countSuiteSteps(project, testSuiteName)
                    .orElseThrow(() -> suiteNotFound(testSuiteName));
        }
        return countAllSteps(project);
    }

    private CountAndType countAllSteps(WsdlProjectPro project) {
        return CountAndType.countForType(TestJobSummary.JobTypeEnum.PROJECT)
                .apply(TestStepCounter.countTestSteps(project));
    }

    private Optional<CountAndType> countSuiteSteps(WsdlProjectPro project, String testSuiteName) {
        return Optional.ofNullable(project.getTestSuiteByName(testSuiteName))
                .map(TestStepCounter::countTestSteps)
                .map(CountAndType.countForType(TestJobSummary.JobTypeEnum.TEST_SUITE));
    }

    private Optional<CountAndType> countSecurityTestSteps(WsdlProjectPro project, ExecutionParameters parameters) {
        // Counts the steps of the test case that owns the security test.
        return findSecurityTest(project, parameters.getSecurityTestName())
                .map(securityTest -> securityTest.getTestCase().getTestStepCount())
                .map(CountAndType.countForType(TestJobSummary.JobTypeEnum.SECURITY_TEST));
    }

    private BadRequestException suiteNotFound(String testSuiteName) {
        return new BadRequestException(String.format("Requested test suite (%s) was not found", testSuiteName));
    }

    private BadRequestException caseNotFound(String testCaseName) {
        return new BadRequestException(String.format("Requested test case (%s) was not found", testCaseName));
    }

    private BadRequestException caseNotFoundInSuite(String testCaseName, String testSuiteName) {
        return new BadRequestException(String.format("Requested test case (%s) was not found in the test suite (%s)", testCaseName, testSuiteName));
    }

    private BadRequestException securityTestNotFound(String securityTestName) {
        return new BadRequestException(String.format("Requested security test (%s) was not found", securityTestName));
    }

    /**
     * Fills in the suite name only when a case name is given without a suite. The first suite in
     * project order that contains the case wins. For example, if "Login" exists in suites A and B,
     * A is chosen. This changes the passed parameters object.
     */
    private void setTestSuiteName(WsdlProjectPro project, ExecutionParameters parameters) {
        String testSuiteName = parameters.getTestSuiteName();
        String testCaseName = parameters.getTestCaseName();
        if (StringUtils.isNotBlank(testCaseName) && StringUtils.isBlank(testSuiteName)) {
            WsdlTestSuite testSuite = project.getTestSuiteList().stream()
                    .filter(testSuiteItem -> testSuiteItem.getTestCaseByName(testCaseName) != null)
                    .findFirst()
                    .orElseThrow(() -> caseNotFound(testCaseName));
            parameters.withTestSuiteName(testSuite.getName());
        }
    }

    /**
     * Returns the step count of the first suite in list order that contains the case. A null list,
     * or null suite entries, count as not found.
     */
    private Optional<CountAndType> countCaseSteps(List<WsdlTestSuite> testSuites, String testCaseName) {
        if (testSuites == null) {
            return Optional.empty();
        }
        for (TestSuite testSuite : testSuites) {
            if (testSuite != null) {
                TestCase testCase = testSuite.getTestCaseByName(testCaseName);
                if (testCase != null) {
                    return Optional.of(testCase.getTestStepCount())
                            .map(CountAndType.countForType(TestJobSummary.JobTypeEnum.TEST_CASE));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Result retention is changed on every case of the project before any branch runs, including
     * the security branch. The shouldSaveMetrics entry is passed to the case, suite and project
     * runners.
     */
    private TestRunner createRunner(WsdlProjectPro project, ExecutionParameters parameters) {
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("shouldSaveMetrics", true);
        String testSuiteName = parameters.getTestSuiteName();
        String testCaseName = parameters.getTestCaseName();
        String securityTestName = parameters.getSecurityTestName();
        disableResultRetention(project);
        TestRunner runner;
        if (StringUtils.isNotBlank(securityTestName)) {
            // This branch does not use the properties map. The security runner forces metrics
            // saving by overriding shouldSaveMetrics instead.
            return createSecurityRunner(project, parameters);
        } else if (StringUtils.isNotBlank(testCaseName) && StringUtils.isNotBlank(testSuiteName)) {
            runner = createTestCaseRunner(
                    parameters,
                    Collections.singletonList(project.getTestSuiteByName(testSuiteName)),
                    properties);
            if (runner == null) {
                throw caseNotFoundInSuite(testCaseName, testSuiteName);
            }
        } else if (StringUtils.isNotBlank(testCaseName)) {
            runner = createTestCaseRunner(parameters, project.getTestSuiteList(), properties);
            if (runner == null) {
                throw caseNotFound(testCaseName);
            }
        } else if (StringUtils.isNotBlank(testSuiteName)) {
            runner = createTestSuiteRunner(project, properties, parameters);
        } else {
            runner = createProjectRunner(project, properties, parameters);
        }
        return runner;
    }

    private TestRunner createSecurityRunner(WsdlProjectPro project, ExecutionParameters parameters) {
        String securityTestName = parameters.getSecurityTestName();
        return findSecurityTest(project, securityTestName)
                .map(securityTest -> createSecurityTestRunner(securityTest, parameters))
                .orElseThrow(() -> securityTestNotFound(securityTestName));
    }

    /**
     * Searches every case of every suite in order, and returns the first security test whose name
     * matches exactly. Callers pass a name that has already been checked as not blank.
     */
    private Optional<SecurityTest> findSecurityTest(WsdlProjectPro project, String securityTestName) {
        return project.getTestSuiteList().stream()
                .flatMap(testSuite -> testSuite.getTestCaseList().stream())
                .flatMap(testCase -> testCase.getSecurityTestList().stream())
                .filter(securityTest -> securityTestName.equals(securityTest.getName()))
                .findFirst();
    }

    private SecurityTestRunnerImpl createSecurityTestRunner(SecurityTest securityTest, ExecutionParameters parameters) {
        // The request decorator is added to the security test's case whatever the host-and-port
        // value is.
        securityTest.getTestCase().addTestRunListener(new TestRequestDecorator(parameters.getHostAndPort()));
        SecurityTestRunnerImpl runner = new SecurityTestRunnerImpl(securityTest, null) {
            @Override
            public boolean shouldSaveMetrics() {
                return true;
            }
        };
        ((SecurityTestRunContext) runner.getRunContext()).setProperty("SecurityTestRunner", runner);
        setSecurityTestRunner(securityTest, runner);
        return runner;
    }

    /**
     * Writes the runner into SecurityTest's private field "runner" through reflection. If the
     * field is missing or inaccessible, the error is only logged and the runner is still returned
     * and used.
     */
    void setSecurityTestRunner(SecurityTest securityTest, SecurityTestRunnerImpl runner) {
        try {
            Field field = SecurityTest.class.getDeclaredField("runner");
            field.setAccessible(true);
            field.set(securityTest, runner);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            logger.error("Unable to set security test runner", e);
        }
    }

    private TestRunner createProjectRunner(WsdlProjectPro project, StringToObjectMap properties, ExecutionParameters parameters) {
        // With tags given, each suite whose isTagsAssigned check with true fails gets a filter on
        // the tag ids. If none of its cases match that filter, the whole suite is disabled. Suites
        // that pass the check run unfiltered.
        if (!parameters.getTags().isEmpty()) {
            for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
                Set<String> filteredTagIds = resolveTagIds(project, parameters.getTags());
                if (!testSuite.isTagsAssigned(filteredTagIds, true)) {
                    testSuite.setFilter(filteredTagIds, false);
                    disableIfNoMatchingCase(testSuite);
                }
            }
        }

        // The request decorator is added only when host-and-port is not blank.
        if (StringUtils.isNotBlank(parameters.getHostAndPort())) {
            project.addProjectRunListener(new TestRequestDecorator(parameters.getHostAndPort()));
        }
        return new WsdlProjectRunner(project, properties);
    }

    private void disableIfNoMatchingCase(WsdlTestSuite testSuite) {
        boolean testSuiteHasMatchingCase = testSuite.getTestCaseList().stream().anyMatch(testSuite::matchesFilter);
        if (!testSuiteHasMatchingCase) {
            testSuite.setDisabled(true);
        }
    }

    private TestRunner createTestSuiteRunner(WsdlProjectPro project, StringToObjectMap properties, ExecutionParameters parameters) {
        WsdlTestSuite testSuite = project.getTestSuiteByName(parameters.getTestSuiteName());
        if (testSuite == null) {
            throw suiteNotFound(parameters.getTestSuiteName());
        }
        // The tag filter is set even when no tags are given, in which case it is an empty id set.
        testSuite.setFilter(resolveTagIds(project, parameters.getTags()), false);

        if (StringUtils.isNotBlank(parameters.getHostAndPort())) {
            testSuite.addTestSuiteRunListener(new TestRequestDecorator(parameters.getHostAndPort()));
        }
        return new WsdlTestSuiteRunner(testSuite, properties);
    }

    /**
     * All unknown tags are reported together. For example, tags {smoke, nightly}, where only smoke
     * exists, give "Tag(s) not present in project [nightly]". Empty input returns an empty set.
     */
    private Set<String> resolveTagIds(WsdlProjectPro project, Set<String> tags) {
        String unknownTags = tags.stream()
                .filter(t -> project.getTagId(t) == null)
                .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(unknownTags)) {
            throw new BadRequestException("Tag(s) not present in project [" + unknownTags + "]");
        }
        return tags.stream()
                .map(project::getTagId)
                .collect(Collectors.toSet());
    }

    /**
     * Runs the first case in suite order whose name matches, and returns null when nothing
     * matches. Entries in the list are not checked for null; runJob's earlier countRequestSteps
     * call has already rejected a missing suite.
     */
    private TestRunner createTestCaseRunner(ExecutionParameters parameters, List<WsdlTestSuite> testSuites, StringToObjectMap properties) {
        if (testSuites == null) {
            return null;
        }
        for (TestSuite testSuite : testSuites) {
            TestCase testCase = testSuite.getTestCaseByName(parameters.getTestCaseName());
            if (testCase != null) {
                WsdlTestCaseRunner runner = new WsdlTestCaseRunner((WsdlTestCase) testCase, properties);
                // Unlike the project and suite paths, this check is only for null, so a blank
                // host-and-port still adds a decorator.
                if (parameters.getHostAndPort() != null) {
                    testCase.addTestRunListener(new TestRequestDecorator(parameters.getHostAndPort()));
                }
                return runner;
            }
        }
        return null;
    }

    private void disableResultRetention(Project project) {
        // Each case is set to keep OK results and to a max-results value of 0, which changes the
        // persisted configuration of every case before its run.
        project.getTestSuiteList().stream()
                .flatMap(testSuite -> testSuite.getTestCaseList().stream())
                .forEach(testCase -> {
                    testCase.getConfig().setDiscardOkResults(false);
                    testCase.getConfig().setMaxResults(0);
                });
    }

    private String buildValidationMessage(List<String> validationMessages) {
        // For example, the messages "a" and "b" give the header line followed by "a\n" and then
        // "b\n".
        StringBuilder stringBuilder = new StringBuilder("Validation of the project failed with the following messages:\n");
        for (String message : validationMessages) {
            stringBuilder.append(message).append("\n");
        }
        return stringBuilder.toString();
    }

    private void sendReportToEndpoint(String callbackUrl, TestJobReport report) {
        // Returns at once; the report is serialized with a new ObjectMapper on each call. Both the
        // connect and socket timeouts are 5 seconds. The response status is not inspected, and
        // only IOException, which includes serialization errors, is logged.
        callbackExecutor.submit(() -> {
            try {
                Request.Post(callbackUrl)
                        .connectTimeout(5000)
                        .socketTimeout(5000)
                        .bodyString(
                                new ObjectMapper().writeValueAsString(report),
                                ContentType.APPLICATION_JSON
                        ).execute()
                        .discardContent();
            } catch (IOException e) {
                logger.error("Unable to send request to external endpoint", e);
            }
        });
    }

    private static int concurrentJobLimit(UsageLimits usageLimits) {
        // For example, a limit of 0 gives 1 and a limit of 3 gives 3.
        return Math.max(usageLimits.getAllowedConcurrentJobs(), 1);
    }
}
