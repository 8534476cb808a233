/*
 * Accepts a loaded project and runs it as a job on a thread pool: the whole project, one named
 * suite, or one named test case, optionally filtered by tags. executeProject checks the request
 * and project, returning 412 with file names when dependencies are unresolved, then hands off to
 * startExecution. startExecution registers a TestJob with Executions that builds its runner
 * lazily, optionally waits for it, and returns a report. When the job finishes,
 * onExecutionComplete stores the report, posts a finished event, optionally POSTs the report to a
 * callback URL, and frees the project, mock ports, counters and temp files. The licensed
 * concurrent-job limit sets the pool sizes, which are updated when a test engine license message
 * arrives.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.wsdl.AbstractTestPropertyHolderWsdlModelItem;
import com.eviware.soapui.impl.wsdl.ProjectEncryptionAssertor;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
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
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.ProjectExecutionFinishedMessage;
import com.welvitro.ready.testserver.ReadyApiTestServerSecurityManager;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.model.CustomProperties;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.UnresolvedFile;
import com.welvitro.ready.testserver.resource.TestCaseExecutionCounter;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.util.TestStepCounter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Arrays.asList;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class ProjectExecutor {

	/**
	 * Keys under which applyProxySettings copies the request's proxy settings into each runner's
	 * run context.
	 */
	public static final String TESTSERVER_PROXY_HOST = "testserver.proxy.host";
	public static final String TESTSERVER_PROXY_PORT = "testserver.proxy.port";
	public static final String TESTSERVER_PROXY_USERNAME = "testserver.proxy.username";
	public static final String TESTSERVER_PROXY_PASSWORD = "testserver.proxy.password";
	public static Logger logger = LoggerFactory.getLogger(ProjectExecutor.class);

	/**
	 * Callback POSTs run on their own pool of five threads, so waiting on a callback endpoint
	 * never takes a job thread.
	 */
	private final ThreadPoolExecutor callbackExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
	private final ProjectValidator projectValidator = new ProjectValidator();
	private final Executions executions;
	private final TestCaseExecutionCounter executionCounter;
	/**
	 * Runs the test jobs. Its core and maximum sizes are always set to the same value, from
	 * maxConcurrentJobs, here and in the license handler.
	 */
	private final ThreadPoolExecutor threadPool;
	/**
	 * Passed to TestJob.start along with the job pool. It is sized from the pool's core size and
	 * resized together with it.
	 */
	private final ScheduledThreadPoolExecutor scheduledExecutor;

	public ProjectExecutor(Executions executions) {
		// maxConcurrentJobs never returns less than 1, so the fixed pool always has at least one
		// thread.
		this((ThreadPoolExecutor) Executors.newFixedThreadPool(maxConcurrentJobs()), executions);
	}

	public ProjectExecutor(ThreadPoolExecutor threadPool, Executions executions) {
		this.executions = executions;
		this.executionCounter = executions.getExecutionCounter();
		this.threadPool = threadPool;
		this.scheduledExecutor = new ScheduledThreadPoolExecutor(threadPool.getCorePoolSize());
		// Cancelled scheduled tasks are removed from the queue at once instead of staying there
		// until their delay runs out.
		this.scheduledExecutor.setRemoveOnCancelPolicy(true);
		// Registering with the event bus is what routes LicenseMessage events to
		// handleLicenseUpdateMessage for the life of this instance.
		EventBus.getEventBus().register(this);
	}

	/**
	 * Uses the password constructor only when a password is given. A project stored as a directory
	 * uses that directory as its resource root. A single-file project gets the ${projectDir}
	 * expression, which property expansion resolves later.
	 */
	public static WsdlProjectPro createProject(File file, String projectPassword) {
		logger.debug("Reading project from file {}", file);
		String projectPath = file.getAbsolutePath();
		WsdlProjectPro project = projectPassword != null ? new WsdlProjectPro(projectPath, projectPassword)
				: new WsdlProjectPro(projectPath);

		if (file.isDirectory()) {
			project.setResourceRoot(projectPath);
		} else {
			project.setResourceRoot("${projectDir}");
		}

		return project;
	}

	/**
	 * Checks run in a fixed order, and the first failure throws a BadRequestException (400). Any
	 * exception releases the project and is rethrown. Unresolved file dependencies are not an
	 * exception: they release the project and return 412 with the missing file names. On success,
	 * the project passes to startExecution and is released after the job completes.
	 */
	public Response executeProject(ExecutionParameters parameters, Long fileSize, WsdlProjectPro project,
	                               String executionId, String remoteHost, List<CustomProperties> customPropertiesList) throws IOException {
		try {
			// Runs before anything reads suites or properties from the project.
			ProjectEncryptionAssertor.assertDecryption(project);
			if (project.getTestSuiteList().isEmpty()) {
				throw new BadRequestException("Project does not contain a test suite");
			}
			if (parameters.hasInvalidCallbackUrl()) {
				throw new BadRequestException("Malformed callback URL");
			}

			// Both certificate properties are set only when a path is given. The password is
			// copied even if it is blank.
			if (isNotBlank(parameters.getClientCertFilePath())) {
				project.setPropertyValue("projectClientCertificatePath", parameters.getClientCertFilePath());
				project.setPropertyValue("projectClientCertificatePassword", parameters.getClientCertPassword());
			}

			// Runs before validation, so the validator sees the requested environment active. An
			// unknown environment name fails here.
			applyEnvironment(parameters, project);

			List<String> messages = projectValidator.validate(project);
			if (!messages.isEmpty()) {
				String message = buildValidationMessage(messages);
				throw new BadRequestException(message);
			}

			// The count is only logged. A null fileSize is logged as 0.
			int numberOfTestCases = countTestCases(project, parameters);
			logger.info("Project posted by user {} from remote host {}, ExecutionID = {}, file size = {}, number of TestCases = {}",
					parameters.getUser().getUserName(), remoteHost, executionId, fileSize == null ? 0L : fileSize, numberOfTestCases);

			List<ExternalDependency> unresolvedDependencies = new FileDependenciesFinder().collectDependencies(executionId, project, parameters);
			if (!unresolvedDependencies.isEmpty()) {
				List<UnresolvedFile> unresolvedFiles = buildUnresolvedFiles(unresolvedDependencies);
				// Released here because no job takes over the project on this path.
				project.release();
				return Response.status(Status.PRECONDITION_FAILED).entity(unresolvedFiles).build();
			}

			return startExecution(parameters, project, executionId, ExecutionType.PROJECT, customPropertiesList);
		} catch (Exception e) {
			if (project != null) {
				project.release();
			}
			throw e;
		}
	}

	/**
	 * Keeps only each dependency's base name and sorts by it. distinct then drops repeats only as
	 * far as UnresolvedFile's equals treats same-named entries as equal.
	 */
	private List<UnresolvedFile> buildUnresolvedFiles(List<ExternalDependency> unresolvedDependencies) {
		return unresolvedDependencies.stream()
				.map(dep -> new UnresolvedFile().fileName(new File(dep.getPath()).getName()))
				.sorted(Comparator.comparing(UnresolvedFile::getFileName))
				.distinct()
				.collect(Collectors.toList());
	}

	private void applyProxySettings(ExecutionParameters parameters, TestRunContext runContext) {
		runContext.setProperty(TESTSERVER_PROXY_HOST, parameters.getProxyHost());
		runContext.setProperty(TESTSERVER_PROXY_PORT, parameters.getProxyPort());
		runContext.setProperty(TESTSERVER_PROXY_USERNAME, parameters.getProxyUsername());
		runContext.setProperty(TESTSERVER_PROXY_PASSWORD, parameters.getProxyPassword());
	}

	/**
	 * Also reached with other ExecutionType values, which change only the analytics field and the
	 * log message. Name and tag checks here throw 400 before any job is registered.
	 */
	Response startExecution(ExecutionParameters executionParams, WsdlProjectPro project, String executionId, ExecutionType dataType, List<CustomProperties> customPropertiesList) throws IOException {
		final boolean isAsync = executionParams.isAsync();
		final String callbackUrl = executionParams.getCallbackUrl();

		// Must come before countSteps and createRunner, so that a case-only request takes their
		// suite-and-case branch with the suite filled in.
		resolveTestSuiteName(project, executionParams);

		// countSteps also checks the suite and case names and throws 400 when they are not found.
		Analytics.trackAction(AnalyticsAction.TESTJOB_REQUEST_SUBMITTED.getCategory(), AnalyticsAction.TESTJOB_REQUEST_SUBMITTED.getActionName(), "numberOfSteps", String.valueOf(countSteps(project, executionParams)), "asyncExecution", String.valueOf(isAsync), "dataType", dataType.getDataType(), "callbackUrl", isNotBlank(callbackUrl) ? callbackUrl : "");
		// Called only to check the tags. The returned ids are discarded, and any unknown tag
		// throws 400 here.
		resolveTagIds(project, executionParams.getTags());
		// When every pool thread is busy, the job will wait. Example: maximum 2 with 2 active
		// gives true, so the project is released now and reloaded from its path when the runner
		// supplier is called.
		boolean closeProject = this.threadPool.getActiveCount() >= this.threadPool.getMaximumPoolSize();
		String projectName = project.getName();
		// Nothing inside either supplier runs until the runner supplier is called, so reload,
		// custom properties and runner set-up happen then.
		Supplier<TestRunner> runner = createRunnerSupplier(executionParams, createProjectSupplier(executionParams, project, executionId, closeProject), executionId, customPropertiesList);
		TestJob testJob = new TestJob(executionParams, runner, executionId, projectName);

		executions.registerJob(testJob, closeProject);
		logger.info(dataType.getLogMessage(), testJob.getExecutionId());
		// whenComplete runs onExecutionComplete on success and on failure. The returned future
		// completes only after that handler has finished.
		CompletableFuture<TestJob> completableFuture = testJob.start(this.threadPool, this.scheduledExecutor).whenComplete((executedTestJob, throwable) -> onExecutionComplete(testJob, callbackUrl, throwable, closeProject));
		// Synchronous requests block here until the report has been stored. An interrupt restores
		// the thread's interrupt flag. An ExecutionException is ignored because
		// onExecutionComplete has already logged it and marked the job failed.
		if (!isAsync) {
			try {
				completableFuture.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (ExecutionException ignore) {
				// already logged
			}
		}

		// For async requests this runs right after start, so the report shows the job's state at
		// that moment.
		return executions.createReport(testJob, executionParams.getReportType());
	}

	private Supplier<WsdlProjectPro> createProjectSupplier(ExecutionParameters executionParams, WsdlProjectPro project, String executionId, boolean closeProject) {
		if (closeProject) {
			logger.debug("Closing project {}", executionId);
			// The path and certificate path are read before release, and the reload lambda
			// captures them.
			String projectFilePath = project.getPath();
			// FileDependenciesFinder may have pointed the certificate path at its uploaded temp file.
			String clientCertPath = project.getPropertyValue("projectClientCertificatePath");
			project.release();
			return () -> {
				// The reload starts from the file's saved state. So the certificate, taken from
				// the captured path rather than the request, is set again only if the request gave
				// a certificate, and the environment is set again too.
				WsdlProjectPro reloadedProject = createProject(new File(projectFilePath), executionParams.getProjectPassword());
				if (isNotBlank(executionParams.getClientCertFilePath())) {
					reloadedProject.setPropertyValue("projectClientCertificatePath", clientCertPath);
					reloadedProject.setPropertyValue("projectClientCertificatePassword", executionParams.getClientCertPassword());
				}
				applyEnvironment(executionParams, reloadedProject);
				return reloadedProject;
			};
		} else {
			logger.debug("Keeping project {} open", executionId);
			// The same loaded instance is returned on every call.
			return () -> project;
		}
	}

	private Supplier<TestRunner> createRunnerSupplier(ExecutionParameters executionParameters, Supplier<WsdlProjectPro> projectSupplier, String executionId, List<CustomProperties> customPropertiesList) {
		return () -> {
			// Custom properties are applied before the runner is built, so they are in place
			// before any test runs.
			WsdlProjectPro wsdlProjectPro = projectSupplier.get();
			if (customPropertiesList != null) {
				applyCustomProperties(customPropertiesList, wsdlProjectPro);
			}

			TestRunner runner = createRunner(wsdlProjectPro, executionParameters);
			// Each runner's context carries its ExecutionID.
			runner.getRunContext().setProperty("ExecutionID", executionId);
			applyProxySettings(executionParameters, runner.getRunContext());
			// Listener and mock ports are registered only after the runner exists, because both
			// walk the runner's model.
			addExecutionCounterListener(runner);
			addMockResponsePortsInUse(runner);
			return runner;
		};
	}

	/**
	 * A blank environment leaves the project's active environment unchanged. A given name must
	 * equal one of the project's environment names exactly, case included.
	 */
	private void applyEnvironment(ExecutionParameters executionParams, WsdlProjectPro project) {
		if (isNotBlank(executionParams.getEnvironment())) {
			String envName = executionParams.getEnvironment();
			if (!asList(project.getEnvironmentNames()).contains(envName)) {
				throw new BadRequestException("Invalid environment name '" + envName + "'");
			} else {
				project.setActiveEnvironment(envName);
			}
		}
	}

	/**
	 * Entries with no target set project properties. Entries with a target are keyed by name, so a
	 * later entry for the same target replaces the earlier one whole. Targets match suites and
	 * test cases by name. Example: target "Login" sets properties on a suite named Login and on a
	 * case named Login in every suite.
	 */
	private void applyCustomProperties(List<CustomProperties> customPropertiesList, WsdlProjectPro project) {
		Map<String, CustomProperties> modelItemProperties = new HashMap<>();
		for (CustomProperties customProperties : customPropertiesList) {
			if (StringUtils.isBlank(customProperties.getTargetName())) {
				for (Entry<String, String> property : customProperties.getProperties().entrySet()) {
					project.setPropertyValue(property.getKey(), property.getValue());
				}
			} else {
				modelItemProperties.put(customProperties.getTargetName(), customProperties);
			}
		}

		for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
			applyItemProperties(testSuite, modelItemProperties);

			for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
				applyItemProperties(testCase, modelItemProperties);
			}
		}
	}

	/**
	 * Items whose name has no entry in the map are left unchanged.
	 */
	private void applyItemProperties(AbstractTestPropertyHolderWsdlModelItem testModelItem, Map<String, CustomProperties> modelItemProperties) {
		CustomProperties customProperties = modelItemProperties.get(testModelItem.getName());
		if (customProperties != null) {
			for (Entry<String, String> property : customProperties.getProperties().entrySet()) {
				testModelItem.setPropertyValue(property.getKey(), property.getValue());
			}
		}
	}

	@Handler
	public void handleLicenseUpdateMessage(LicenseMessage message) {
		// Only messages for the TestEngine module apply, compared ignoring case. Both pools are
		// set to the newly read concurrent-job limit.
		if (LicensedModule.TestEngine.name().equalsIgnoreCase(message.getLicensedModuleName())) {
			int allowedConcurrentJobs = maxConcurrentJobs();
			this.threadPool.setCorePoolSize(allowedConcurrentJobs);
			this.threadPool.setMaximumPoolSize(allowedConcurrentJobs);
			this.scheduledExecutor.setCorePoolSize(allowedConcurrentJobs);
			this.scheduledExecutor.setMaximumPoolSize(allowedConcurrentJobs);
		}
	}

	/**
	 * Adds the counter to every test case the runner can run: all cases for a project runner, the
	 * suite's cases for a suite runner, or the single case.
	 */
	private void addExecutionCounterListener(TestRunner runner) {
		if (runner instanceof ProjectRunner) {
			addListenerToProject(((ProjectRunner) runner).getProject(), executionCounter);
		} else if (runner instanceof TestSuiteRunner) {
			addListenerToSuite(((TestSuiteRunner) runner).getTestSuite(), executionCounter);
		} else if (runner instanceof TestCaseRunner) {
			((TestCaseRunner) runner).getTestCase().addTestRunListener(executionCounter);
		}
	}

	private void addMockResponsePortsInUse(TestRunner runner) {
		forEachMockResponsePort(runner, ReadyApiTestServerSecurityManager::addMockResponsePortInUse);
	}


	/**
	 * Walks every suite of the runnable's whole project, whatever the runner's scope. So mock
	 * ports of steps outside the selected suite or case are included. The add and remove calls use
	 * this same walk, so they cover the same ports.
	 */
	private void forEachMockResponsePort(TestRunner runner, IntConsumer consumer) {
		ModelSupport.getModelItemProject(runner.getTestRunnable())
				.getTestSuiteList().stream()
				.map(TestSuite::getTestCaseList)
				.flatMap(Collection::stream)
				.map(TestCase::getTestStepList)
				.flatMap(Collection::stream)
				.filter(testStep -> testStep instanceof WsdlMockResponseTestStep)
				.map(mockResponseStep -> ((WsdlMockResponseTestStep) mockResponseStep).getPort())
				.mapToInt(Integer::intValue)
				.forEach(consumer);
	}

	/**
	 * Errors in the reporting part are logged and not rethrown, so the cleanup in finally runs
	 * after every completion.
	 */
	private void onExecutionComplete(TestJob job, String callbackUrl, Throwable throwable, boolean isProjectClosed) {
		try {
			if (throwable != null) {
				//log the error and mark job as FAILED
				logger.error("Execution with executionId " + job.getExecutionId() + " failed.", throwable);
				// The job is marked failed before its report is built, so the stored report shows
				// the failure.
				job.markFailed(throwable.getMessage());
			}

			//create and store report
			TestJobReport report = TestJobSummaryFactory.createJobReport(job);
			// isProjectClosed tells storeExecution whether this job had its project released and
			// reloaded.
			long reportId = executions.storeExecution(job.getExecutionId(), report.getStatus().name(), report, job.getUser().getId(), isProjectClosed);
			EventBus.getEventBus().postAsync(new ProjectExecutionFinishedMessage(job, reportId));

			//async report to callback URL
			if (isNotBlank(callbackUrl)) {
				sendReportAsync(callbackUrl, report);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			//clean up
			long timeTaken = 0;
			// If there is no runner, this step skips the port removal and project release, and the
			// time is logged as 0.
			Optional<TestRunner> optionalTestRunner = job.getTestRunner();
			if (optionalTestRunner.isPresent()) {
				TestRunner runner = optionalTestRunner.get();
				removeMockResponsePortsInUse(runner);
				TestRunnable testRunnable = runner.getTestRunnable();
				ModelSupport.getModelItemProject(testRunnable).release();
				timeTaken = runner.getTimeTaken();
			}
			String executionId = job.getExecutionId();
			// The counts are read before they are cleared. Clearing stops the counter holding
			// entries for finished execution ids.
			int casesCounter = executionCounter.getCasesCounter(executionId);
			int stepsCounter = executionCounter.getStepsCounter(executionId);
			executionCounter.clearExecutionCounts(executionId);

			logger.info("Execution with ExecutionID {} executed {} test cases with {} test steps in {} ms", executionId, casesCounter, stepsCounter, timeTaken);
			// Deletes the temporary files stored under this execution id.
			TempFiles.deleteFiles(executionId);
		}
	}

	private void removeMockResponsePortsInUse(TestRunner runner) {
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
	 * Returns the step count that analytics records. Example: suite "S" with case "C" counts C's
	 * steps. If C is not in S, or S does not exist, it throws caseNotInSuite.
	 */
	private int countSteps(WsdlProjectPro project, ExecutionParameters executionParams) {
		String testSuiteName = executionParams.getTestSuiteName();
		String testCaseName = executionParams.getTestCaseName();

		if (isNotBlank(testCaseName)) {
			if (isNotBlank(testSuiteName)) {
				// getTestSuiteByName may return null. singletonList accepts that null, and
				// findTestStepCount skips null suites.
				List<WsdlTestSuite> testSuiteList = Collections.singletonList(project.getTestSuiteByName(testSuiteName));
				return findTestStepCount(testSuiteList, testCaseName)
						.orElseThrow(() -> caseNotInSuite(testCaseName, testSuiteName));
			}

			return findTestStepCount(project.getTestSuiteList(), testCaseName)
					.orElseThrow(() -> testCaseNotFound(testCaseName));
		}

		if (isNotBlank(testSuiteName)) {
			WsdlTestSuite testSuite = project.getTestSuiteByName(testSuiteName);
			if (testSuite == null) {
				throw suiteNotFound(testSuiteName);
			}
			return TestStepCounter.countTestSteps(testSuite);
		}
		// With no case and no suite named, all steps in the project are counted.
		return TestStepCounter.countTestSteps(project);
	}

	private BadRequestException suiteNotFound(String testSuiteName) {
		return new BadRequestException(String.format("Requested test suite (%s) was not found", testSuiteName));

	}

	private BadRequestException testCaseNotFound(String testCaseName) {
		return new BadRequestException(String.format("Requested test case (%s) was not found", testCaseName));
	}

	private BadRequestException caseNotInSuite(String testCaseName, String testSuiteName) {
		return new BadRequestException(String.format("Requested test case (%s) was not found in the test suite (%s)", testCaseName, testSuiteName));
	}

	/**
	 * Fills in the suite when only a case is named. The first suite in list order that has that
	 * case wins, so with suites A and B both holding "Login", A is chosen. This changes
	 * executionParams for every later step.
	 */
	private void resolveTestSuiteName(WsdlProjectPro project, ExecutionParameters executionParams) {
		String testSuiteName = executionParams.getTestSuiteName();
		String testCaseName = executionParams.getTestCaseName();

		boolean invalidTestSuiteName = isNotBlank(testCaseName) && isBlank(testSuiteName);
		if (invalidTestSuiteName) {
			WsdlTestSuite wsdlTestSuite = project.getTestSuiteList().stream()
					.filter(testSuite -> testSuite.getTestCaseByName(testCaseName) != null)
					.findFirst()
					.orElseThrow(() -> testCaseNotFound(testCaseName));
			executionParams.withTestSuiteName(wsdlTestSuite.getName());
		}
	}

	/**
	 * Returns the step count of the first non-null suite that has the named case, or empty when
	 * none has it or the list is null.
	 */
	private Optional<Integer> findTestStepCount(List<WsdlTestSuite> testSuites, String testCaseName) {
		if (testSuites == null) {
			return Optional.empty();
		}

		for (TestSuite testSuite : testSuites) {
			TestCase testCase;
			if (testSuite != null && (testCase = testSuite.getTestCaseByName(testCaseName)) != null) {
				return Optional.of(testCase.getTestStepCount());
			}
		}
		return Optional.empty();
	}

	/**
	 * shouldSaveMetrics is passed to every runner type.
	 */
	private TestRunner createRunner(WsdlProjectPro project, ExecutionParameters executionParams) {
		StringToObjectMap properties = new StringToObjectMap();
		properties.put("shouldSaveMetrics", true);
		String testSuiteName = executionParams.getTestSuiteName();
		String testCaseName = executionParams.getTestCaseName();

		// configureTestCases runs before any runner is built, so every case starts with these
		// settings.
		configureTestCases(project);

		if (isNotBlank(testCaseName)) {
			if (isNotBlank(testSuiteName)) {
				List<WsdlTestSuite> testSuites = Collections.singletonList(project.getTestSuiteByName(testSuiteName));
				TestRunner testCaseRunner = createTestCaseRunner(executionParams, testSuites, properties);
				if (testCaseRunner == null) {
					throw caseNotInSuite(testCaseName, testSuiteName);
				}
				return testCaseRunner;
			}

			TestRunner runner = createTestCaseRunner(executionParams, project.getTestSuiteList(), properties);
			if (runner == null) {
				throw testCaseNotFound(testCaseName);
			}
			return runner;
		} else if (isNotBlank(testSuiteName)) {
			return createTestSuiteRunner(project, properties, executionParams);
		} else {
			return createProjectRunner(project, properties, executionParams);
		}
	}

	private TestRunner createProjectRunner(WsdlProjectPro project, StringToObjectMap properties, ExecutionParameters executionParams) {

		// The tag filter goes on every suite, and only when tags were given. resolveTagIds is
		// evaluated again for each suite.
		if (!executionParams.getTags().isEmpty()) {
			for (WsdlTestSuite wsdlTestSuite : project.getTestSuiteList()) {
				wsdlTestSuite.setFilter(resolveTagIds(project, executionParams.getTags()), false);
			}
		}
		if (isNotBlank(executionParams.getHostAndPort())) {
			project.addProjectRunListener(new TestRequestDecorator(executionParams.getHostAndPort()));
		}
		// Any TestRequestDecorator is added to the project before the runner is built.
		TestRunner projectRunner = new WsdlProjectRunner(project, properties);

		return projectRunner;
	}

	private TestRunner createTestSuiteRunner(WsdlProjectPro project, StringToObjectMap properties, ExecutionParameters executionParameters) {
		WsdlTestSuite testSuite;
		if ((testSuite = project.getTestSuiteByName(executionParameters.getTestSuiteName())) != null) {
			// Unlike the project case, the filter is set even when the tag set is empty.
			testSuite.setFilter(resolveTagIds(project, executionParameters.getTags()), false);
			if (isNotBlank(executionParameters.getHostAndPort())) {
				testSuite.addTestSuiteRunListener(new TestRequestDecorator(executionParameters.getHostAndPort()));
			}
			return new WsdlTestSuiteRunner(testSuite, properties);
		} else {
			throw suiteNotFound(executionParameters.getTestSuiteName());
		}
	}

	/**
	 * Collects every unknown tag before throwing, so the message lists all of them. Example: tags
	 * {smoke, nightly} with only smoke defined gives "Tag(s) not present in project [nightly]".
	 * Otherwise the names are mapped to their ids.
	 */
	private Set<String> resolveTagIds(WsdlProjectPro project, Set<String> tags) {
		String invalidTags = tags.stream()
				.filter(tagName -> project.getTagId(tagName) == null)
				.collect(Collectors.joining(", "));
		if (isNotBlank(invalidTags)) {
			throw new BadRequestException("Tag(s) not present in project [" + invalidTags + "]");
		}

		return tags.stream()
				.map(project::getTagId)
				.collect(Collectors.toSet());
	}

	/**
	 * Builds a runner for the first suite in list order that has the named case. Returns null when
	 * no suite has it, and the caller turns that into the matching 400 error.
	 */
	private TestRunner createTestCaseRunner(ExecutionParameters executionParams, List<WsdlTestSuite> testSuites, StringToObjectMap properties) {
		if (testSuites == null) {
			return null;
		}

		for (TestSuite testSuite : testSuites) {
			TestCase testCase;
			if ((testCase = testSuite.getTestCaseByName(executionParams.getTestCaseName())) != null) {
				// The cast assumes the project's cases are WsdlTestCase, as in the project model
				// here.
				WsdlTestCaseRunner runner = new WsdlTestCaseRunner((WsdlTestCase) testCase, properties);
				if (executionParams.getHostAndPort() != null) {
					testCase.addTestRunListener(new TestRequestDecorator(executionParams.getHostAndPort()));
				}
				return runner;
			}
		}
		return null;
	}

	/**
	 * Applies to every test case in the project, not only the ones selected to run. Passing
	 * results are kept, and the maximum result count is set to 0.
	 */
	private void configureTestCases(Project project) {
		project.getTestSuiteList().stream()
				.flatMap(testSuite -> testSuite.getTestCaseList().stream())
				.forEach(testCase -> {
					testCase.getConfig().setDiscardOkResults(false);
					testCase.getConfig().setMaxResults(0);
				});
	}

	/**
	 * A named case counts as 1. A named suite that does not exist counts as 0 and raises no error
	 * here. Otherwise the counts of all suites are summed.
	 */
	private int countTestCases(WsdlProjectPro project, ExecutionParameters executionParams) {
		if (executionParams.getTestCaseName() != null) {
			return 1;
		} else if (executionParams.getTestSuiteName() != null) {
			WsdlTestSuite testSuite = project.getTestSuiteByName(executionParams.getTestSuiteName());
			if (testSuite == null) {
				return 0;
			}
			return testSuite.getTestCaseCount();
		} else {
			return project.getTestSuiteList().stream()
					.mapToInt(WsdlTestSuite::getTestCaseCount)
					.sum();
		}
	}

	/**
	 * Each message goes on its own line after the header, with a trailing newline.
	 */
	private String buildValidationMessage(List<String> messages) {
		StringBuilder msg = new StringBuilder("Validation of the project failed with the following messages:\n");
		for (String each : messages) {
			msg.append(each).append("\n");
		}
		return msg.toString();
	}

	private static UsageLimits getUsageLimits() {
		return GuiceResourceProvider.getUserLimits();
	}

	/**
	 * Returns at once. The report is sent as JSON with 5-second connect and socket timeouts, and
	 * the response body is discarded. IOExceptions are only logged.
	 */
	private void sendReportAsync(String callbackUrl, TestJobReport report) {
		callbackExecutor.submit(() -> {
			try {
				Request.Post(callbackUrl)
						.connectTimeout(5000)
						.socketTimeout(5000)
						.bodyString(new ObjectMapper().writeValueAsString(report), ContentType.APPLICATION_JSON)
						.execute().discardContent();
			} catch (IOException e) {
				logger.error("Unable to send request to external endpoint", e);
			}
		});
	}

	/**
	 * Clamps the licensed limit to at least 1, so a limit of 0 or less gives 1. A fixed pool of
	 * zero threads cannot be created.
	 */
	private static int maxConcurrentJobs() {
		int threads = getUsageLimits().getAllowedConcurrentJobs();
		return Math.max(threads, 1);
	}
}
