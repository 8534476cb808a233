/*
 * Exposes a REST resource that accepts test recipes as JSON or whole test projects as XML, runs
 * them with the test runner library, and reports their status. A submission whose data sources
 * point to files is not run at once: it waits in a pending list until those files are uploaded to
 * the execution's files endpoint, which rewrites the references to temporary copies and then runs
 * it. Before running, each execution must pass a concurrency limit and a daily test case quota.
 * Accepted runners sit in a map of running executions and move to a map of finished reports when
 * done. Status, listing and cancel requests search the finished, running and pending stores, and
 * an optional callback URL receives the final report.
 */
package com.welvitro.ready.smartest.resource;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.ObjectRecipeParser;
import com.welvitro.ready.recipe.teststeps.DataSourceStruct;
import com.welvitro.ready.recipe.teststeps.DataSourceTestStepStruct;
import com.welvitro.ready.recipe.teststeps.ExcelDataSourceStruct;
import com.welvitro.ready.recipe.teststeps.FileDataSourceStruct;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;
import com.welvitro.ready.smartest.EvictingHashMap;
import com.welvitro.ready.smartest.GuiceResourceProvider;
import com.welvitro.ready.smartest.UsageLimits;
import com.welvitro.ready.smartest.analytics.AnalyticsAction;
import com.welvitro.ready.smartest.model.ProjectResultReport;
import com.welvitro.ready.smartest.model.ProjectResultReports;
import com.welvitro.ready.smartest.util.TestStepCounter;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Authorization;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang.time.StopWatch;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The resource is a singleton, so every request thread shares the pools, throttlers and execution
 * stores held in the fields below.
 */
@Path("/readyapi/executions")
@Api(value = "readyapi", basePath = "/v1", description = "REST API for executing Ready! API test recipes", authorizations = {@Authorization("basicAuth")})
@Singleton
public class RecipeExecuteResource {
    // Used for all three rejections in executeRunner: too many concurrent requests, daily quota
    // already used up, and too little quota left for the request's test cases.
    public static final int HTTP_STATUS_TOO_MANY_REQUESTS = 429;
    // Returned by addFile when the given id names no pending execution.
    public static final int HTTP_STATUS_UNPROCESSABLE_ENTITY = 422;
    // Custom property keys for the two store sizes. The running store size is raised to at least
    // the concurrent user limit by getExecutionStoreCapacity; the finished store size is used as
    // read.
    public static final String EXECUTIONS_TO_STORE_KEY = "executions.to.store";
    public static final String FINISHED_EXECUTIONS_TO_STORE_KEY = "finished.executions.to.store";
    public static final int DEFAULT_EXECUTIONS_TO_STORE = 20;
    public static final int DEFAULT_FINISHED_EXECUTIONS_TO_STORE = 200;

    static Logger logger = LoggerFactory.getLogger(RecipeExecuteResource.class);

    // Fixed pool that runs asynchronous executions. Its size is the concurrent user limit, clamped
    // to at least 1, and the same pool is handed to the request throttler together with that
    // limit.
    private final ThreadPoolExecutor requestExecutor;
    // Maps an execution id to its runner from just before the run starts until its report is
    // stored or it is cancelled.
    private final EvictingHashMap<String, TestRunner> runningExecutions;
    // Executions waiting for data source files. A copy-on-write list, because request threads
    // iterate it in addFile, status, listing and cancel while other requests add or remove
    // entries; each loop walks a snapshot, so removing inside it does not disturb the iteration.
    private final List<PendingExecution> pendingExecutions = new CopyOnWriteArrayList<>();
    // Final report per execution id, written by storeFinishedReport. getExecutionStatus checks
    // this map before the running map.
    private final EvictingHashMap<String, ProjectResultReport> finishedReports;
    // INDENT_OUTPUT makes every serialized report pretty-printed.
    private final ObjectMapper objectMapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final ObjectRecipeParser recipeParser = new JsonRecipeParser();
    private final RequestThrottler requestThrottler;
    private final TestCaseExecutionThrottler testCaseExecutionThrottler;
    // Five threads that post callback reports, kept apart from requestExecutor so callback posts
    // never occupy the threads that run executions.
    private final ThreadPoolExecutor callbackExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    // Run listener attached to each test case in scope before a run. It keeps test case and step
    // counts per runner, which runSynchronously reads and then clears.
    private final TestCaseExecutionCounter testCaseExecutionCounter;
    private final ProjectValidator projectValidator = new ProjectValidator();

    // Percentage of the daily quota above which status responses carry an almost-exceeded warning;
    // see isQuotaAlmostExceeded.
    public static final int QUOTA_WARNING_LEVEL = 95;
    // Format arguments are the licensed daily quota followed by the remaining quota, both as
    // integers.
    public static final String WARN_NOT_ENOUGH_QUOTA = "Not enough daily executions quota left to execute this request. Licensed quota: %d, quota left: %d";
    public static final String WARN_QUOTA_ALMOST_EXCEEDED = "Daily executions quota almost exceeded. Licensed quota: %d, quota left: %d";
    public static final String WARN_QUOTA_EXCEEDED = "Daily executions quota exceeded. Licensed quota: %d";

    // Production constructor: limits and store sizes come from the usage limits and custom
    // properties. The executor is built before the request throttler that receives it, and the
    // execution throttler before the counter that wraps it.
    public RecipeExecuteResource() throws IOException {
        this.requestExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(getConcurrentRequestLimit());
        this.requestThrottler = new RequestThrottler(requestExecutor, getUsageLimits().getAllowedConcurrentUsers());
        this.testCaseExecutionThrottler = new TestCaseExecutionThrottler();
        this.testCaseExecutionCounter = new TestCaseExecutionCounter(testCaseExecutionThrottler);
        this.runningExecutions = new EvictingHashMap<>(getExecutionStoreCapacity());
        this.finishedReports = new EvictingHashMap<>(
                GuiceResourceProvider.getCustomProperty(FINISHED_EXECUTIONS_TO_STORE_KEY, DEFAULT_FINISHED_EXECUTIONS_TO_STORE)
        );
    }

    // Makes the running store at least as large as the concurrent user limit. Example: limit 30
    // and property 20 logs a warning and returns 30; limit 10 and property 20 returns 20.
    private int getExecutionStoreCapacity() {
        final int maxConcurrent = GuiceResourceProvider.getUserLimits().getAllowedConcurrentUsers();
        final int storeSetting = GuiceResourceProvider.getCustomProperty(EXECUTIONS_TO_STORE_KEY, DEFAULT_EXECUTIONS_TO_STORE);
        if (maxConcurrent > storeSetting) {
            logger.warn("{} set to a lower value ({}) than the number of concurrent requests ({}) - increasing to match the latter", EXECUTIONS_TO_STORE_KEY, storeSetting, maxConcurrent);
            return maxConcurrent;
        }
        return storeSetting;
    }

    // Package-visible constructor that takes the executor, the concurrency limit and a timestamps
    // provider for the quota throttler directly. It uses the default store sizes 20 and 200
    // without reading properties.
    RecipeExecuteResource(ThreadPoolExecutor requestExecutor, int requestLimit, TimestampsProvider timestampsProvider) throws IOException {
        this.requestExecutor = requestExecutor;
        this.requestThrottler = new RequestThrottler(requestExecutor, requestLimit);
        this.testCaseExecutionThrottler = new TestCaseExecutionThrottler(timestampsProvider);
        this.testCaseExecutionCounter = new TestCaseExecutionCounter(testCaseExecutionThrottler);
        this.runningExecutions = new EvictingHashMap<>(DEFAULT_EXECUTIONS_TO_STORE);
        this.finishedReports = new EvictingHashMap<>(DEFAULT_FINISHED_EXECUTIONS_TO_STORE);
    }

    // Accepts a JSON recipe. Checks run in order: expired license gives 403, a missing recipe
    // gives 400, a malformed callback gives 400. A recipe with file-backed data sources becomes
    // pending and returns 200 with a pending report listing the files still needed; any other
    // recipe is executed at once. Any exception becomes a 500 whose body is the exception message.
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Post test recipe", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = ProjectResultReport.class),
            @ApiResponse(code = 400, message = "Bad Request"),
            @ApiResponse(code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests"),
            @ApiResponse(code = 500, message = "Server error")
    })
    public Response postRecipeExecution(@NotNull TestCaseStruct testCaseStruct, @DefaultValue("true") @QueryParam("async") boolean async,
                                        @QueryParam("callback") String callbackUrl, @Context HttpServletRequest request) {
        try {
            // The license check comes before any parsing or validation, so an expired license
            // answers 403 even for an empty or broken request.
            if (GuiceResourceProvider.isLicenseExpired()) {
                return licenseExpiredResponse();
            }
            if (testCaseStruct == null) {
                logger.info("Empty recipe received from user {} and host {}", request.getRemoteUser(), request.getRemoteAddr());
                return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST)
                        .withAnalyticsMessage("No recipe provided").build();
            }
            // A null callback means no callback is wanted, so only a non-null value is validated.
            // Validation only needs the java.net.URL constructor to accept the string, which
            // requires a protocol it knows, such as http.
            if (callbackUrl != null && !isValidUrl(callbackUrl)) {
                logger.info("Invalid callback URL {} received from user {} and host {}", callbackUrl, request.getRemoteUser(), request.getRemoteAddr());
                return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST).withEntity("Malformed callback URL").build();
            }
            // The id is created only after validation passes, so rejected requests never get an
            // id.
            final String executionId = makeExecutionId();
            logger.info("JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", request.getRemoteUser(), request.getRemoteAddr(), executionId);
            // Nested data source steps are searched too. When any of them names an Excel or file
            // source, the recipe is parked, and the id in the pending report is the one the client
            // must use for the files upload.
            if (hasDataSourceSteps(testCaseStruct.testSteps)) {
                pendingExecutions.add(new PendingRecipeExecution(testCaseStruct, executionId, callbackUrl));
                return getPendingExecutionStatus(executionId);
            } else {
                return executeRecipe(testCaseStruct, executionId, async, Collections.<File>emptyList(), callbackUrl);
            }
        } catch (Exception e) {
            logger.error("Unexpected error during execution. Responding with 500 Internal Server Error", e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        }
    }

    protected String makeExecutionId() {
        return UUID.randomUUID().toString();
    }

    // Accepts a project as XML and optionally narrows the run to one suite, one test case, or a
    // test case inside a suite. The project is parsed and validated, a runner is built for the
    // chosen scope, and the work is either parked until its data source files arrive or executed
    // at once. Any exception becomes a 500 whose body is the exception message.
    @POST
    @Path("xml")
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Post test project", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = ProjectResultReport.class),
            @ApiResponse(code = 400, message = "Bad Request"),
            @ApiResponse(code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests"),
            @ApiResponse(code = 500, message = "Server error")})
    public Response postProjectExecution(@NotNull InputStream inputStream, @QueryParam("testCaseName") String testCaseName,
                                         @QueryParam("testSuiteName") String testSuiteName, @DefaultValue("true") @QueryParam("async") boolean async,
                                         @QueryParam("callback") String callbackUrl, @Context HttpServletRequest request) {
        try {
            if (GuiceResourceProvider.isLicenseExpired()) {
                return licenseExpiredResponse();
            }
            // Counting the bytes read while the project is parsed lets the log line below report
            // the upload size.
            final CountingInputStream countingInputStream = new CountingInputStream(new BufferedInputStream(inputStream));
            final WsdlProjectPro project = new WsdlProjectPro(countingInputStream, null);
            // A project without test suites is treated as not a valid project.
            if (project.getTestSuiteList().isEmpty()) {
                return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST).withEntity("No valid project provided").build();
            } else if (callbackUrl != null && !isValidUrl(callbackUrl)) {
                return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST).withEntity("Malformed callback URL").build();
            } else {
                // Any unsupported step rejects the whole project; all validator messages are
                // returned together in the 400 body.
                final List<String> messages = projectValidator.findUnsupportedSteps(project);
                if (!messages.isEmpty()) {
                    return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST).withEntity(validationFailureMessage(messages)).build();
                }
                // The runner is created before the counting and the data source search below. An
                // unknown suite or case name is then answered with 400 before those steps look the
                // same names up.
                final TestRunner runner = createTestRunner(project, testSuiteName, testCaseName);
                if (runner == null) {
                    return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST)
                            .withEntity("Requested testCase or testSuite was not found in the project, or testCase was not found in the testSuite").build();
                }
                // This count is what executeRunner checks against the remaining daily quota.
                final int numberOfTestCases = countTestCases(project, testSuiteName, testCaseName);
                final String executionID = makeExecutionId();
                logger.info("Project posted by user {} from remote host {}, ExecutionID = {}, file size = {}, number of TestCases = {}", request.getRemoteUser(), request.getRemoteAddr(), executionID, countingInputStream.getByteCount(), numberOfTestCases);
                // Only steps inside the requested scope are searched, so data sources elsewhere in
                // the project do not make the execution pending.
                final List<TestStep> dataSourceSteps = findStepsWithDataSources(project, testSuiteName, testCaseName);
                if (!dataSourceSteps.isEmpty()) {
                    logger.debug("Execution with ID {} will be pending: {} test steps have dependencies", executionID, dataSourceSteps.size());
                    pendingExecutions.add(new PendingProjectExecution(project, dataSourceSteps, testCaseName, testSuiteName, executionID, callbackUrl));
                    return getPendingExecutionStatus(executionID);
                } else {
                    // Nothing was uploaded on this path, so the empty file list leaves nothing to
                    // delete.
                    return executeRunner(runner, executionID, async, Collections.<File>emptyList(), callbackUrl, ExecutionType.PROJECT, numberOfTestCases);
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        }
    }

    private Response licenseExpiredResponse() {
        return ResponseBuilder.responseWith(Response.Status.FORBIDDEN).withEntity("Ready! API TestServer license has expired!!").build();
    }

    // Example: messages "a" and "b" give the header line, then "a" and "b" each on its own line
    // ending in a newline.
    private String validationFailureMessage(List<String> messages) {
        final StringBuilder sb = new StringBuilder("Validation of the project failed with the following messages:\n");
        for (String message : messages) {
            sb.append(message).append("\n");
        }
        return sb.toString();
    }

    // Uses the same scopes as createTestRunner: a named case in a named suite, a whole named
    // suite, a named case in the first suite that has it, or every suite in the project.
    // hasContent makes empty names count as absent.
    private List<TestStep> findStepsWithDataSources(WsdlProjectPro project, String testSuite, String testCase) {
        if (StringUtils.hasContent(testSuite)) {
            if (StringUtils.hasContent(testCase)) {
                return findStepsInTestCase(project.getTestSuiteByName(testSuite).getTestCaseByName(testCase));
            } else {
                return findStepsInSuite(project.getTestSuiteByName(testSuite));
            }
        } else {
            if (StringUtils.hasContent(testCase)) {
                return findStepsInTestCase(findTestCaseByName(project, testCase));
            } else {
                final List<TestStep> result = new ArrayList<>();
                for (TestSuite suite : project.getTestSuiteList()) {
                    result.addAll(findStepsInSuite(suite));
                }
                return result;
            }
        }
    }

    // Collects the data source steps of every test case in the suite, in test case order.
    private List<TestStep> findStepsInSuite(TestSuite suite) {
        final List<TestStep> result = new ArrayList<>();
        for (TestCase testCase : suite.getTestCaseList()) {
            result.addAll(findStepsInTestCase(testCase));
        }
        return result;
    }

    // A null test case yields an empty list; this covers a case name that findTestCaseByName could
    // not find.
    private List<TestStep> findStepsInTestCase(TestCase testCase) {
        if (testCase == null) {
            return Collections.emptyList();
        }
        final List<TestStep> result = new ArrayList<>();
        for (final TestStep step : testCase.getTestStepList()) {
            // A step counts as file-backed when getDataSourceFileName returns anything other than
            // null.
            if (getDataSourceFileName(step) != null) {
                result.add(step);
            }
        }
        return result;
    }

    // Returns the file name of an Excel or file data source. Any other step type, and any other
    // data source kind, gives null.
    private String getDataSourceFileName(TestStep step) {
        if (!(step instanceof WsdlDataSourceTestStep)) {
            return null;
        }

        DataSource dataSource = ((WsdlDataSourceTestStep) step).getDataSource();
        if (dataSource instanceof ExcelDataSource) {
            return ((ExcelDataSource) dataSource).getFileName();
        } else if (dataSource instanceof FileDataSource) {
            return ((FileDataSource) dataSource).getFileName();
        } else {
            return null;
        }
    }

    // Searches suites in project order and returns the first test case with that name, or null if
    // no suite has one.
    private TestCase findTestCaseByName(WsdlProjectPro project, String testCase) {
        for (TestSuite testSuite : project.getTestSuiteList()) {
            final TestCase result = testSuite.getTestCaseByName(testCase);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    // Works out how many test cases the run will execute, for the quota check. A case name counts
    // 1 even when a suite is also named; a suite name alone gives that suite's count; with no
    // names, suites of 3 and 4 test cases give 7.
    private int countTestCases(WsdlProjectPro project, String testSuite, String testCase) {
        if (testCase != null) {
            return 1;
        }
        if (testSuite != null) {
            final WsdlTestSuite ts = project.getTestSuiteByName(testSuite);
            return ts.getTestCaseCount();
        }
        int count = 0;
        for (TestSuite testSuite2 : project.getTestSuiteList()) {
            count += testSuite2.getTestCaseCount();
        }
        return count;
    }

    // Picks the runner by scope. A case with a suite runs only if that suite exists and contains
    // the case; a case without a suite runs from the first suite holding it; a suite alone gets a
    // suite runner; no names give a project runner. A null result means a name was not found and
    // becomes a 400 in the caller. Every runner starts with an empty context map.
    private TestRunner createTestRunner(WsdlProjectPro project, String testSuite, String testCase) {
        final StringToObjectMap context = new StringToObjectMap();
        if (!StringUtils.isNullOrEmpty(testCase)) {
            if (!StringUtils.isNullOrEmpty(testSuite)) {
                final WsdlTestSuite ts = project.getTestSuiteByName(testSuite);
                if (ts == null) {
                    return null;
                }
                return createTestCaseRunner(testCase, Collections.singletonList(ts), context);
            } else {
                final List<WsdlTestSuite> testSuiteList = project.getTestSuiteList();
                if (testSuiteList == null) {
                    return null;
                }
                return createTestCaseRunner(testCase, testSuiteList, context);
            }
        } else {
            if (!StringUtils.isNullOrEmpty(testSuite)) {
                return createTestSuiteRunner(project, testSuite, context);
            } else {
                return new WsdlProjectRunner(project, context);
            }
        }
    }

    private TestRunner createTestSuiteRunner(WsdlProjectPro project, String testSuite, StringToObjectMap context) {
        final WsdlTestSuite ts = project.getTestSuiteByName(testSuite);
        if (ts == null) {
            return null;
        }
        return new WsdlTestSuiteRunner(ts, context);
    }

    // Returns a runner for the first suite in list order that holds a test case with this name, or
    // null if none does.
    private TestRunner createTestCaseRunner(String testCase, List<WsdlTestSuite> testSuiteList, StringToObjectMap context) {
        for (TestSuite testSuite : testSuiteList) {
            final TestCase tc = testSuite.getTestCaseByName(testCase);
            if (tc != null) {
                return new WsdlTestCaseRunner((WsdlTestCase) tc, context);
            }
        }
        return null;
    }

    // Only parsing is checked; nothing here contacts the URL.
    private boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    // Supplies the data source files of a pending execution as multipart parts, matched by the
    // file name in each part's content disposition. When every unresolved file is present, the
    // parts are saved as temporary files, the execution's references are rewritten to them, and
    // the execution leaves the pending list and runs through executeRunner. Missing files give 412
    // with the current pending report; an unknown id gives 422.
    @POST
    @Path("{executionId}/files")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Post test recipe", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = ProjectResultReport.class),
            @ApiResponse(code = 400, message = "Bad Request"),
            @ApiResponse(code = 412, message = "Precondition Failed", response = ProjectResultReport.class),
            @ApiResponse(code = HTTP_STATUS_UNPROCESSABLE_ENTITY, message = "Not a pending execution"),
            @ApiResponse(code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests"),
            @ApiResponse(code = 500, message = "Server error")
    })
    public Response addFile(@ApiParam(value = "formDataMultiPart", required = true) FormDataMultiPart multiPart, @PathParam("executionId") String executionId,
                            @QueryParam("async") @DefaultValue("true") boolean async) {
        try {
            if (GuiceResourceProvider.isLicenseExpired()) {
                return licenseExpiredResponse();
            }
            // The loop returns on the first matching id, so at most one pending execution is
            // handled per call.
            for (PendingExecution ex : pendingExecutions) {
                if (ex.executionId.equals(executionId)) {
                    final List<String> requestFiles = getUploadedFileNames(multiPart);
                    // containsAll allows extra parts. Example: if data.csv is needed, uploading
                    // data.csv and notes.txt passes, but uploading notes.txt alone gives 412 and
                    // saves nothing.
                    if (!requestFiles.containsAll(ex.unresolvedFileNames())) {
                        logger.info("Files received for execution {}, but not all unresolved files were provided", executionId);
                        return ResponseBuilder.responseWith(Response.Status.PRECONDITION_FAILED.getStatusCode())
                                .withAnalyticsMessage("Not all files are provided")
                                .withEntity(serializePendingExecution(ex))
                                .build();

                    }
                    // Every part is saved, but only files matched to a data source are added to
                    // downloadedFiles. The rest are dropped from this list and deleted at once;
                    // the matched files stay until the run ends or is rejected.
                    final List<File> unreferencedFiles = saveUploadedFiles(multiPart.getFields(), ex);
                    unreferencedFiles.removeAll(ex.downloadedFiles);
                    deleteFiles(unreferencedFiles);
                    // Removing the entry before performing means a later upload for the same id
                    // finds no pending execution and gets 422.
                    pendingExecutions.remove(ex);
                    return ex.perform(async);
                }
            }
            logger.info("Attempt to add files to non-pending execution with ID {}", executionId);
            return ResponseBuilder.responseWith(HTTP_STATUS_UNPROCESSABLE_ENTITY)
                    .withEntity("Not a pending execution")
                    .withAnalyticsMessage("Not a pending execution")
                    .build();
        } catch (Exception e) {
            logger.error("Failed to read file from request.", e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        }
    }

    // Lists running executions, finished reports and pending executions, in that order. Reports
    // for running executions are built from the live runner at request time.
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Returns last executions", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = ProjectResultReports.class),
            @ApiResponse(code = 500, message = "Server error")})
    public Response getExecutions() {
        try {
            Analytics.trackAction(AnalyticsAction.EXECUTION_LIST_REQUEST.getCategory(),
                    AnalyticsAction.EXECUTION_LIST_REQUEST.getActionName());
            final StringBuilder sb = new StringBuilder();
            final List<ProjectResultReport> reports = new ArrayList<>();
            for (String id : runningExecutions.getOrderedExecutions()) {
                final TestRunner testRunner = runningExecutions.get(id);
                // Skips ids whose runner is no longer in the map when it is looked up.
                if (testRunner != null) {
                    reports.add(new ProjectResultReport(testRunner, id));
                }
            }
            for (final ProjectResultReport report : finishedReports.values()) {
                reports.add(report);
            }
            for (final PendingExecution ex : pendingExecutions) {
                reports.add(ProjectResultReport.makePendingProjectResultReport(ex.executionId, ex.getUnresolvedDataSources()));
            }
            // The list is wrapped in a ProjectResultReports object and written as JSON followed by
            // a newline.
            sb.append(objectMapper.writeValueAsString(new ProjectResultReports(reports))).append("\n");
            return ResponseBuilder.responseWith(Response.Status.OK).withEntity(sb.toString()).build();
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        }
    }

    // Cancels a running execution, or drops a pending one when the id is not running. A running
    // execution is cancelled through its runner and removed from the running map; both successful
    // paths give 204, and an unknown id gives 404 from cancelPendingExecution.
    @DELETE
    @Path("{executionID}")
    @ApiOperation(value = "Cancels execution", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Execution canceled"),
            @ApiResponse(code = 404, message = "Execution not found"),
            @ApiResponse(code = 500, message = "Server error")
    })
    public Response cancelExecution(@PathParam("executionID") String executionID) {
        try {
            logger.info("Cancel execution received for ExecutionID {}", executionID);
            Analytics.trackAction(AnalyticsAction.EXECUTION_CANCELED_REQUEST.getCategory(),
                    AnalyticsAction.EXECUTION_CANCELED_REQUEST.getActionName());
            final TestRunner testRunner = runningExecutions.get(executionID);
            if (testRunner == null) {
                return cancelPendingExecution(executionID);
            }
            // After removal, later status requests for this id no longer find it among running
            // executions.
            testRunner.cancel("Cancellation requested");
            runningExecutions.remove(executionID);
            return Response.noContent().build();
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        }
    }

    // Looks the id up in the finished reports, then the running executions, then the pending list;
    // an id in none of them gives 404. Finished executions return their stored report, and running
    // ones a live report that may carry a quota warning.
    @GET
    @Path("{executionID}/status")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Gets execution report", response = Response.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = ProjectResultReport.class),
            @ApiResponse(code = 404, message = "Execution not found"),
            @ApiResponse(code = 500, message = "Server error")})
    public Response getExecutionStatus(@PathParam("executionID") String executionID) {
        // Stays null unless a running runner is found. The finally block sends it to analytics for
        // every outcome, including errors.
        String status = null;
        try {
            logger.debug("Status requested for execution with ExecutionID {}", executionID);
            if (finishedReports.containsKey(executionID)) {
                final ProjectResultReport report = finishedReports.get(executionID);
                return ResponseBuilder.responseWith(Response.Status.OK).withEntity(serializeReport(report)).build();
            }
            final TestRunner testRunner = runningExecutions.get(executionID);
            if (testRunner == null) {
                return getPendingExecutionStatus(executionID);
            }
            status = String.valueOf(testRunner.getStatus());
            return buildStatusResponse(executionID, testRunner);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            return ResponseBuilder.responseWith(Response.Status.INTERNAL_SERVER_ERROR).withEntity(e.getMessage()).build();
        } finally {
            Analytics.trackAction(AnalyticsAction.EXECUTION_STATUS_REQUEST.getCategory(),
                    AnalyticsAction.EXECUTION_STATUS_REQUEST.getActionName(),
                    "executionStatus", status);
        }
    }

    // Recursive check. Only data source step structs are inspected, and nested steps are searched
    // only inside them. Example: a data source step with neither Excel nor file set, but holding a
    // nested step with a file source, returns true.
    private boolean hasDataSourceSteps(TestStepStruct[] testSteps) {
        if (testSteps == null) {
            return false;
        }
        for (TestStepStruct step : testSteps) {
            if (step instanceof DataSourceTestStepStruct) {
                final DataSourceTestStepStruct dsTestStep = (DataSourceTestStepStruct) step;
                if (dsTestStep.dataSource.excel != null || dsTestStep.dataSource.file != null || hasDataSourceSteps(dsTestStep.testSteps)) {
                    return true;
                }
            }
        }
        return false;
    }

    // A recipe always counts as a single test case against the quota, whatever its content.
    private Response executeRecipe(TestCaseStruct testCaseStruct, String executionID, boolean async, List<File> fileList, String callbackUrl) throws IOException {
        return executeRunner(createProjectRunner(testCaseStruct), executionID, async, fileList, callbackUrl, ExecutionType.RECIPE, 1);
    }

    // Factory for the stopwatch that times synchronous runs; it is protected so a subclass can
    // supply its own.
    protected StopWatch makeStopWatch() {
        return new StopWatch();
    }

    // Common execution path for recipes and projects. It attaches the counting listener, reports
    // the submission to analytics, and then applies three checks in order: concurrency limit,
    // quota already exhausted, and quota too small for this request. Any rejection gives 429.
    // Otherwise the runner is registered and run, and the current status report is returned. A
    // null runner gives 400.
    private Response executeRunner(TestRunner testRunner, String executionID, boolean async, List<File> fileList, String callbackUrl, ExecutionType executionType, int numberOfTestCases) throws IOException {
        if (testRunner != null) {
            // The listener goes on every test case in the runner's scope before the run starts, so
            // the counter sees all of them.
            if (testRunner instanceof ProjectRunner) {
                addListenerToProject(((ProjectRunner) testRunner).getProject(), testCaseExecutionCounter);
            } else if (testRunner instanceof TestSuiteRunner) {
                addListenerToSuite(((TestSuiteRunner) testRunner).getTestSuite(), testCaseExecutionCounter);
            } else if (testRunner instanceof TestCaseRunner) {
                ((TestCaseRunner) testRunner).getTestCase().addTestRunListener(testCaseExecutionCounter);
            }
            Analytics.trackAction(AnalyticsAction.TEST_EXECUTION_REQUEST_SUBMITTED.getCategory(),
                    AnalyticsAction.TEST_EXECUTION_REQUEST_SUBMITTED.getActionName(),
                    "numberOfSteps", getTestStepCountText(testRunner),
                    "asyncExecution", String.valueOf(async),
                    "dataType", executionType.getDataType(),
                    "withAttachments", String.valueOf(!fileList.isEmpty()),
                    "callbackUrl", callbackUrl != null ? callbackUrl : "");

            // Remaining quota is read once here and used for both the insufficiency check and its
            // message.
            final int remainingQuota = getRemainingDailyQuota();

            // Each rejection deletes the uploaded files first, because the run that would delete
            // them afterwards never starts.
            if (requestThrottler.limitReached()) {
                logger.warn("Too many concurrent requests");
                Analytics.trackAction(AnalyticsAction.CONCURRENT_REQUEST_COUNT_EXCEEDED.getCategory(), AnalyticsAction.CONCURRENT_REQUEST_COUNT_EXCEEDED.getActionName());
                deleteFiles(fileList);
                return tooManyRequestsResponse();
            } else if (testCaseExecutionThrottler.quotaExceeded()) {
                logger.warn(exceededQuotaMessage());
                Analytics.trackAction(AnalyticsAction.DAILY_QUOTA_EXCEEDED.getCategory(), AnalyticsAction.DAILY_QUOTA_EXCEEDED.getActionName());
                deleteFiles(fileList);
                return quotaExceededResponse();
            } else if (isQuotaInsufficient(remainingQuota, numberOfTestCases)) {
                final String responseText = quotaLeftMessage(remainingQuota);
                logger.warn(responseText);
                Analytics.trackAction(AnalyticsAction.NOT_ENOUGH_DAILY_QUOTA_TO_EXECUTE_PROJECT.getCategory(), AnalyticsAction.NOT_ENOUGH_DAILY_QUOTA_TO_EXECUTE_PROJECT.getActionName());
                deleteFiles(fileList);
                return quotaNotEnoughResponse(responseText);
            } else {
                // Registering before running lets status and cancel requests find the execution
                // while it runs.
                runningExecutions.put(executionID, testRunner);
                logger.info(executionType.getLogMessage(), executionID);
                runAsyncOrSync(testRunner, async, fileList, executionID, callbackUrl);
                // For an asynchronous run this is the status at submission time. For a synchronous
                // run the runner has already finished, and the report is built from its final
                // state.
                return buildStatusResponse(executionID, testRunner);
            }
        } else {
            return ResponseBuilder.responseWith(Response.Status.BAD_REQUEST)
                    .withAnalyticsMessage("Failed to create project from recipe").build();
        }
    }

    // Pairs each submission route with the data type reported to analytics and the log template,
    // whose placeholder takes the execution id.
    private enum ExecutionType {
        PROJECT("xml", "Starting Project execution with ExecutionID {}"),
        RECIPE("json", "Starting execution of JSON Test Recipe with ExecutionID {}");

        private String dataType;
        private String logMessage;

        private ExecutionType(String dataType, String logMessage) {
            this.dataType = dataType;
            this.logMessage = logMessage;
        }

        public String getDataType() {
            return dataType;
        }

        public String getLogMessage() {
            return logMessage;
        }
    }

    // Arguments: licensed daily quota, then the remaining quota passed in.
    private String quotaLeftMessage(int remainingQuota) {
        final String responseText = String.format(WARN_NOT_ENOUGH_QUOTA, getUsageLimits().getDailyExecutionsQuota(), remainingQuota);
        return responseText;
    }

    // Reads the remaining quota again, so the message reflects the count at the time of the call.
    private String almostExceededQuotaMessage() throws IOException {
        return String.format(WARN_QUOTA_ALMOST_EXCEEDED, getUsageLimits().getDailyExecutionsQuota(), getRemainingDailyQuota());
    }

    private String exceededQuotaMessage() {
        return String.format(WARN_QUOTA_EXCEEDED, getUsageLimits().getDailyExecutionsQuota());
    }

    // Strictly less: with 5 left, a request for exactly 5 test cases still runs.
    private boolean isQuotaInsufficient(int quotaLeft, int numberOfTestCases) {
        return quotaLeft < numberOfTestCases;
    }

    // Example: quota 100 with 98 counted executions leaves 2. The result is negative whenever the
    // count is above the quota.
    private int getRemainingDailyQuota() throws IOException {
        return getUsageLimits().getDailyExecutionsQuota() - testCaseExecutionThrottler.readExecutionsCount();
    }

    // Attaches the listener to every test case of every suite in the project.
    private void addListenerToProject(Project project, TestRunListener listener) {
        for (TestSuite testSuite : project.getTestSuiteList()) {
            addListenerToSuite(testSuite, listener);
        }
    }

    private void addListenerToSuite(TestSuite suite, TestRunListener listener) {
        for (TestCase testCase : suite.getTestCaseList()) {
            testCase.addTestRunListener(listener);
        }
    }

    // Text for analytics. Project and suite runners use TestStepCounter; any other runner is
    // treated as a test case runner, the only remaining kind this class creates.
    private String getTestStepCountText(TestRunner testRunner) {
        if (testRunner instanceof ProjectRunner) {
            return String.valueOf(TestStepCounter.countTestSteps(((ProjectRunner) testRunner).getProject()));
        } else if (testRunner instanceof TestSuiteRunner) {
            return String.valueOf(TestStepCounter.countTestSteps(((TestSuiteRunner) testRunner).getTestSuite()));
        } else {
            return String.valueOf(((TestCaseRunner) testRunner).getTestCase().getTestStepCount());
        }
    }

    // Collects the content disposition file name of every part in every form field, in field and
    // part order.
    private List<String> getUploadedFileNames(FormDataMultiPart multiPart) {
        final List<String> names = new ArrayList<>();
        for (List<FormDataBodyPart> parts : multiPart.getFields().values()) {
            for (FormDataBodyPart part : parts) {
                names.add(part.getContentDisposition().getFileName());
            }
        }
        return names;
    }

    // Saves each part and passes its original file name to modifyFileReference, which rewrites any
    // data source whose base name matches. The returned list holds every saved file, including
    // ones no data source uses, so that addFile can delete those.
    private List<File> saveUploadedFiles(Map<String, List<FormDataBodyPart>> partMap, PendingExecution pendingExecution) throws IOException {
        final List<File> savedFiles = new ArrayList<>();
        for (List<FormDataBodyPart> partList : partMap.values()) {
            for (FormDataBodyPart part : partList) {
                savedFiles.add(saveUploadedFile(part, pendingExecution.executionId));
                pendingExecution.modifyFileReference(part.getContentDisposition().getFileName());
            }
        }
        return savedFiles;
    }

    // Synchronized on the resource, so only one upload is written at a time. The
    // try-with-resources closes both streams even when the copy fails.
    private synchronized File saveUploadedFile(FormDataBodyPart part, String executionID) throws IOException {
        final ContentDisposition disposition = part.getContentDisposition();
        final File tempFile = new File(buildTempFilePath(executionID, disposition.getFileName()));
        try (InputStream in = part.getValueAs(InputStream.class); OutputStream out = new FileOutputStream(tempFile)) {
            IOUtils.copy(in, out);
        }
        return tempFile;
    }

    // Removes the first pending entry with this id and answers 204, or 404 if none matches.
    private Response cancelPendingExecution(String executionID) {
        for (PendingExecution ex : pendingExecutions) {
            if (ex.executionId.equals(executionID)) {
                pendingExecutions.remove(ex);
                return ResponseBuilder.responseWith(Response.Status.NO_CONTENT).build();
            }
        }
        return ResponseBuilder.responseWith(Response.Status.NOT_FOUND)
                .withAnalyticsMessage("No matching execution found").build();
    }

    // Answers 200 with the pending report for the id, or 404 when no pending entry has it.
    private Response getPendingExecutionStatus(String executionID) throws JsonProcessingException {
        for (PendingExecution ex : pendingExecutions) {
            if (ex.executionId.equals(executionID)) {
                return ResponseBuilder.responseWith(Response.Status.OK.getStatusCode()).withEntity(serializePendingExecution(ex)).build();
            }
        }
        return ResponseBuilder.responseWith(Response.Status.NOT_FOUND)
                .withAnalyticsMessage("No matching execution found").build();
    }

    // The pending report carries the execution id and the data sources still waiting for files.
    private String serializePendingExecution(PendingExecution ex) throws JsonProcessingException {
        return serializeReport(ProjectResultReport.makePendingProjectResultReport(ex.executionId, ex.getUnresolvedDataSources()));
    }

    // Every serialized report ends with a newline, so appended quota warnings start on a new line.
    private String serializeReport(ProjectResultReport report) throws JsonProcessingException {
        return (objectMapper.writeValueAsString(report)) + "\n";
    }

    // Synchronous requests are reported to the throttler around the run, and the finally block
    // reports the end even when the run throws. Asynchronous ones go to requestExecutor instead.
    private void runAsyncOrSync(TestRunner testRunner, boolean async, List<File> fileList, String executionID, String callbackUrl) throws IOException {
        if (async) {
            runAsync(testRunner, fileList, executionID, callbackUrl);
        } else {
            requestThrottler.synchronousRequestStarted();
            try {
                runAndReport(testRunner, fileList, executionID, callbackUrl);
            } finally {
                requestThrottler.synchronousRequestEnded();
            }
        }
    }

    // Runs to completion, releases the runnable if it is Releasable, stores the final report, and
    // only then posts the callback. A status request made after the callback therefore finds the
    // finished report.
    private void runAndReport(TestRunner testRunner, List<File> fileList, String executionID, String callbackUrl) throws JsonProcessingException {
        runSynchronously(testRunner, fileList, executionID);
        if (testRunner.getTestRunnable() instanceof Releasable) {
            ((Releasable) testRunner.getTestRunnable()).release();
        }
        final ProjectResultReport report = new ProjectResultReport(testRunner, executionID);
        storeFinishedReport(executionID, report);
        if (callbackUrl != null) {
            sendCallback(callbackUrl, serializeReport(report));
        }
    }

    // Removes the running entry before storing the report, which moves the id from the running
    // store to the finished store.
    private void storeFinishedReport(String executionID, ProjectResultReport report) {
        runningExecutions.remove(executionID);
        finishedReports.put(executionID, report);
    }

    // Strips any directory part and prefixes the execution id, so the same file name uploaded for
    // different executions gets different paths. Example: id "abc" and name "dir/data.csv" give
    // the temp directory, a separator, then "abcdata.csv".
    static String buildTempFilePath(String executionID, String fileName) {
        fileName = new File(fileName).getName();
        return System.getProperty("java.io.tmpdir") + File.separator + executionID + fileName;
    }

    // The quota warning text, if any, is appended after the JSON report and its newline in the
    // same body.
    private Response buildStatusResponse(String executionID, TestRunner testRunner) throws IOException {
        final String responsePayload = serializeRunnerReport(executionID, testRunner);
        return ResponseBuilder.responseWith(Response.Status.OK.getStatusCode()).withEntity(responsePayload + getQuotaWarning()).build();
    }

    // Returns the exceeded warning if the quota is used up, otherwise the almost-exceeded warning
    // above the warning level, otherwise an empty string.
    private String getQuotaWarning() throws IOException {
        final StringBuilder builder = new StringBuilder();
        if (testCaseExecutionThrottler.quotaExceeded()) {
            builder.append(exceededQuotaMessage());
            logger.warn(builder.toString());
            Analytics.trackAction(AnalyticsAction.DAILY_QUOTA_EXCEEDED.getCategory(), AnalyticsAction.DAILY_QUOTA_EXCEEDED.getActionName());
        } else if (isQuotaAlmostExceeded()) {
            builder.append(almostExceededQuotaMessage());
            logger.warn(builder.toString());
            Analytics.trackAction(AnalyticsAction.DAILY_QUOTA_ABOUT_TO_BE_EXCEEDED.getCategory(), AnalyticsAction.DAILY_QUOTA_ABOUT_TO_BE_EXCEEDED.getActionName());
        }
        return builder.toString();
    }

    // Float division avoids integer truncation. Example: 960 of 1000 gives 96.0, above 95, so a
    // warning is added; exactly 950 gives 95.0, which is not above 95.
    private boolean isQuotaAlmostExceeded() throws IOException {
        return ((float) testCaseExecutionThrottler.readExecutionsCount() / (float) getUsageLimits().getDailyExecutionsQuota()) * 100.0f > QUOTA_WARNING_LEVEL;
    }

    private String serializeRunnerReport(String executionID, TestRunner testRunner) throws JsonProcessingException {
        final ProjectResultReport resultReport = new ProjectResultReport(testRunner, executionID);
        return serializeReport(resultReport);
    }

    // Posts the report JSON from the callback pool with one-second connect and socket timeouts and
    // discards the response body. An IOException is only logged, and the request is never retried.
    private void sendCallback(final String callbackUrl, final String reportJson) {
        callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.Post(callbackUrl).connectTimeout(1000).socketTimeout(1000).bodyString(reportJson, ContentType.APPLICATION_JSON).execute().discardContent();
                } catch (IOException e) {
                    logger.error("Unable to send request to external endpoint", e);
                }
            }
        });
    }

    // Parses the recipe into a project, sets every test case to discard message exchanges, and
    // wraps the project in a project runner with an empty context.
    private WsdlProjectRunner createProjectRunner(TestCaseStruct testCaseStruct) {
        final WsdlProjectPro project = recipeParser.parse(testCaseStruct);
        forceDiscardMessageExchanges(project);
        return new WsdlProjectRunner(project, new StringToObjectMap());
    }

    private void forceDiscardMessageExchanges(WsdlProjectPro project) {
        for (WsdlTestSuite testSuite : project.getTestSuiteList()) {
            for (WsdlTestCase testCase : testSuite.getTestCaseList()) {
                testCase.setForceDiscardMessageExchange(true);
            }
        }
    }

    // Executors.newFixedThreadPool rejects sizes below 1, so a limit of 0 or less becomes 1.
    private int getConcurrentRequestLimit() {
        int allowedUsers = getUsageLimits().getAllowedConcurrentUsers();
        if (allowedUsers < 1) {
            allowedUsers = 1;
        }
        return allowedUsers;
    }

    private static UsageLimits getUsageLimits() {
        return GuiceResourceProvider.getUserLimits();
    }

    // The body names the licensed concurrent limit; the same text goes to analytics.
    private Response tooManyRequestsResponse() {
        final String message = "Too many requests. Licensed limit: " + getUsageLimits().getAllowedConcurrentUsers();
        return ResponseBuilder.responseWith(HTTP_STATUS_TOO_MANY_REQUESTS).withEntity(message + "\n").withAnalyticsMessage(message).build();
    }

    private Response quotaNotEnoughResponse(String message) {
        return ResponseBuilder.responseWith(HTTP_STATUS_TOO_MANY_REQUESTS).withEntity(message + "\n") .withAnalyticsMessage(message).build();
    }

    private Response quotaExceededResponse() {
        final String quotaExceededMessage = exceededQuotaMessage();
        return ResponseBuilder.responseWith(HTTP_STATUS_TOO_MANY_REQUESTS).withEntity(quotaExceededMessage).withAnalyticsMessage(quotaExceededMessage).build();
    }

    // Runs the execution on requestExecutor. A JsonProcessingException can only come from
    // serializing the callback report, after the final report is already stored. On a
    // RuntimeException, a report is still built from the runner's current state and stored, so
    // status requests see the result instead of a running entry.
    private void runAsync(final TestRunner runner, final List<File> fileList, final String executionID, final String callbackUrl) {
        this.requestExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runAndReport(runner, fileList, executionID, callbackUrl);
                } catch (JsonProcessingException e) {
                    logger.error("Could not send response to callback endpoint", e);
                } catch (RuntimeException e) {
                    logger.error("Execution with ExecutionID " + executionID + " failed", e);
                    runningExecutions.remove(executionID);
                    storeFinishedReport(executionID, new ProjectResultReport(runner, executionID));
                }
            }
        });
    }

    // Package-visible access to the shared counter.
    TestCaseExecutionCounter getTestCaseExecutionCounter() {
        return testCaseExecutionCounter;
    }

    // Times the run and, in the finally block, logs the counted test cases and steps and clears
    // the runner's counts. It also deletes the uploaded files, whether the run finished or threw.
    private void runSynchronously(TestRunner testRunner, List<File> fileList, String executionID) {
        final StopWatch stopWatch = makeStopWatch();
        stopWatch.start();
        try {
            // Passing false asks for a non-async run, so this call returns once the run has ended.
            testRunner.start(false);
        } finally {
            stopWatch.stop();
            final int testCasesExecuted = testCaseExecutionCounter.getTestCaseExecutionCountForRunner(testRunner);
            final int testStepsExecuted = testCaseExecutionCounter.getTestStepExecutionCountForRunner(testRunner);
            logger.info("Execution with ExecutionID {} executed {} test cases with {} test steps in {} ms", executionID, testCasesExecuted, testStepsExecuted, stopWatch.getTime());
            // Clearing after logging stops counts for finished runners from staying in the
            // counter.
            testCaseExecutionCounter.clearExecutionCounts(testRunner);
            deleteFiles(fileList);
        }
    }

    // A file that cannot be deleted is only logged at debug level, and the loop continues with the
    // next file.
    private void deleteFiles(List<File> fileList) {
        if (!fileList.isEmpty()) {
            for (final File file : fileList) {
                if (!file.delete()) {
                    logger.debug("Couldn't delete file {}", file);
                }
            }
        }
    }

    // Pending execution for an XML project. It holds the parsed project and scope names until the
    // files arrive, and tracks the data sources still waiting for a file.
    private class PendingProjectExecution extends PendingExecution {
        private WsdlProjectPro project;
        private final String testCaseName;
        private final String testSuiteName;
        /**
         * Starts with the data source of each file-backed step and shrinks as uploads match. It is
         * copy-on-write so that modifyFileReference can remove entries while iterating it.
         */
        private final List<DataSource> dataSourceList;

        public PendingProjectExecution(WsdlProjectPro project, List<TestStep> dataSourceSteps, String testCaseName, String testSuiteName, String executionId, String callbackUrl) {
            super(executionId, callbackUrl);
            this.project = project;
            this.testCaseName = testCaseName;
            this.testSuiteName = testSuiteName;
            dataSourceList = toDataSources(dataSourceSteps);
        }

        private List<DataSource> toDataSources(List<TestStep> dataSourceSteps) {
            final List<DataSource> results = new CopyOnWriteArrayList<>();
            for (final TestStep step : dataSourceSteps) {
                results.add(((WsdlDataSourceTestStep) step).getDataSource());
            }
            return results;
        }

        /**
         * Compares each data source's base file name with the uploaded name. On a match it points
         * the data source at the temporary path, removes it from the unresolved list, and records
         * the temporary file. Example: a source path "C:\in\a.xlsx" and upload "a.xlsx" match.
         * Several sources naming the same file are all rewritten, each adding an entry.
         */
        @Override
        public void modifyFileReference(String fileName) {
            for (final DataSource dataSource : dataSourceList) {
                final String tempFilePath;
                if (dataSource instanceof ExcelDataSource && getFileName(((ExcelDataSource) dataSource).getFileName()).equals(fileName)) {
                    tempFilePath = buildTempFilePath(executionId, fileName);
                    ((ExcelDataSource) dataSource).setFileName(tempFilePath);
                } else if (dataSource instanceof FileDataSource && getFileName(((FileDataSource) dataSource).getFileName()).equals(fileName)) {
                    tempFilePath = buildTempFilePath(executionId, fileName);
                    ((FileDataSource) dataSource).setFileName(tempFilePath);
                } else {
                    continue;
                }
                dataSourceList.remove(dataSource);
                downloadedFiles.add(new File(tempFilePath));
            }
        }

        /**
         * Base names, trimmed of surrounding whitespace; the set removes duplicates when several
         * sources share a file.
         */
        @Override
        public Set<String> unresolvedFileNames() {
            final Set<String> filenames = new HashSet<>();
            for (final DataSource dataSource : dataSourceList) {
                if (dataSource instanceof ExcelDataSource) {
                    filenames.add(getFileName(((ExcelDataSource) dataSource).getFileName()).trim());
                } else if (dataSource instanceof FileDataSource) {
                    filenames.add(getFileName(((FileDataSource) dataSource).getFileName()).trim());
                }
            }
            return filenames;
        }

        /**
         * Builds new structs from the remaining data sources, using the full stored path rather
         * than the base name.
         */
        @Override
        public List<DataSourceStruct> getUnresolvedDataSources() {
            final List<DataSourceStruct> list = new ArrayList<>();
            for (final DataSource dataSource : dataSourceList) {
                final DataSourceStruct dsStruct = new DataSourceStruct();
                if (dataSource instanceof ExcelDataSource) {
                    final ExcelDataSource excelDataSource = (ExcelDataSource) dataSource;
                    dsStruct.excel = new ExcelDataSourceStruct();
                    dsStruct.excel.file = excelDataSource.getFileName();
                } else if (dataSource instanceof FileDataSource) {
                    final FileDataSource fileDataSource = (FileDataSource) dataSource;
                    dsStruct.file = new FileDataSourceStruct();
                    dsStruct.file.file = fileDataSource.getFileName();
                }
                list.add(dsStruct);
            }
            return list;
        }

        /**
         * Builds the runner and test case count again from the stored scope names, now that the
         * data sources point at the temporary files. The downloaded files are handed on, so they
         * are deleted after the run or on rejection.
         */
        @Override
        public Response perform(boolean async) throws IOException {
            final TestRunner runner = createTestRunner(project, testSuiteName, testCaseName);
            final int numberOfTestCases = countTestCases(project, testSuiteName, testCaseName);
            return executeRunner(runner, executionId, async, downloadedFiles, callbackUrl, ExecutionType.PROJECT, numberOfTestCases);
        }
    }

    // Pending execution for a JSON recipe. It keeps the data source structs found in the recipe
    // and rewrites their file fields in place, so the recipe parsed in perform reads the temporary
    // files.
    public class PendingRecipeExecution extends PendingExecution {
        final TestCaseStruct testCaseStruct;
        final List<DataSourceStruct> unresolvedDataSources;

        public PendingRecipeExecution(TestCaseStruct testCaseStruct, String executionID, String callbackUrl) {
            super(executionID, callbackUrl);
            this.testCaseStruct = testCaseStruct;
            this.unresolvedDataSources = listDataSourceStructs();
        }

        /**
         * The file field is checked before the excel field. Example: with execution id "abc", a
         * file source "data/in.csv" matching upload "in.csv" becomes the temp path ending
         * "abcin.csv".
         */
        @Override
        public void modifyFileReference(String fileName) {
            for (final DataSourceStruct ds : unresolvedDataSources) {
                final String tempFilePath = buildTempFilePath(executionId, fileName);
                if (ds.file != null && getFileName(ds.file.file).equals(fileName)) {
                    ds.file.file = tempFilePath;
                } else if (ds.excel != null && getFileName(ds.excel.file).equals(fileName)) {
                    ds.excel.file = tempFilePath;
                } else {
                    continue;
                }
                unresolvedDataSources.remove(ds);
                downloadedFiles.add(new File(tempFilePath));
            }
        }

        /**
         * Unlike the project version, names are not trimmed, and the excel field is checked first
         * when both fields are set.
         */
        @Override
        public Set<String> unresolvedFileNames() {
            final Set<String> unresolvedFiles = new HashSet<>();
            for (final DataSourceStruct ds : unresolvedDataSources) {
                if (ds.excel != null) {
                    unresolvedFiles.add(getFileName(ds.excel.file));
                } else if (ds.file != null) {
                    unresolvedFiles.add(getFileName(ds.file.file));
                }
            }
            return unresolvedFiles;
        }

        /**
         * Returns the live list itself, so callers see later removals made by modifyFileReference.
         */
        @Override
        public List<DataSourceStruct> getUnresolvedDataSources() {
            return unresolvedDataSources;
        }

        /**
         * Parses and runs the now rewritten recipe; the downloaded files are deleted after the run
         * or on rejection.
         */
        @Override
        public Response perform(boolean async) throws IOException {
            return executeRecipe(testCaseStruct, executionId, async, downloadedFiles, callbackUrl);
        }

        /**
         * @return returns mutable list of all DataSourceStructs found in testCase
         */
        private List<DataSourceStruct> listDataSourceStructs() {
            if (testCaseStruct.testSteps == null) {
                return Collections.emptyList();
            }
            final CopyOnWriteArrayList<DataSourceStruct> dsStructs = new CopyOnWriteArrayList<>();
            collectDataSourceStructs(testCaseStruct.testSteps, dsStructs);
            return dsStructs;
        }

        /**
         * Adds each data source struct that sets excel or file, then always descends into that
         * step's nested steps, whether or not it set either field.
         */
        private void collectDataSourceStructs(TestStepStruct[] testSteps, List<DataSourceStruct> dsStructs) {
            if (testSteps == null) {
                return;
            }
            for (TestStepStruct testStep : testSteps) {
                if (testStep instanceof DataSourceTestStepStruct) {
                    final DataSourceTestStepStruct dsTestStep = (DataSourceTestStepStruct) testStep;
                    if (dsTestStep.dataSource.excel != null || dsTestStep.dataSource.file != null) {
                        dsStructs.add(dsTestStep.dataSource);
                    }
                    collectDataSourceStructs(dsTestStep.testSteps, dsStructs);
                }
            }
        }
    }

    /**
     * Represents a test case execution in pending state
     */
    abstract static class PendingExecution {
        /**
         * The id clients use in the files, status and cancel endpoints.
         */
        final String executionId;
        /**
         * Temporary files matched to data sources; perform passes them on so they are deleted
         * after the run or on rejection.
         */
        final List<File> downloadedFiles = new ArrayList<>();
        /**
         * Callback URL given at submission; it may be null.
         */
        final String callbackUrl;

        public PendingExecution(String executionID, String callbackUrl) {
            this.executionId = executionID;
            this.callbackUrl = callbackUrl;
        }


        /**
         * Updates filename in TestRecipe to original fileName, to fullFileName where the file resides in the local
         * file system.
         *
         * @param fileName original fileName
         */
        public abstract void modifyFileReference(String fileName);

        /**
         * Base names of the files still needed; addFile requires the upload to contain every one
         * of them.
         */
        public abstract Set<String> unresolvedFileNames();

        /**
         * Data sources still waiting for a file, as reported in pending status responses.
         */
        public abstract List<DataSourceStruct> getUnresolvedDataSources();

        /**
         * Splits on both slash and backslash, so paths from either separator style work. Example:
         * "C:\data\in.xlsx" and "data/in.xlsx" both give "in.xlsx", and a plain "in.xlsx" comes
         * back unchanged. filePath must not be null.
         */
        protected String getFileName(String filePath) {
            final String[] pieces = filePath.split("[/\\\\]");
            return pieces[pieces.length - 1];
        }

        /**
         * Runs the execution through the normal quota and concurrency checks; it is called after
         * the entry has left the pending list.
         */
        public abstract Response perform(boolean async) throws IOException;
    }
}
