/*
 * Runs API test executions submitted over REST, either as a JSON recipe or as an XML project, and
 * serves each execution's status, the list of executions, cancellation and message-exchange logs
 * by execution ID. A submission whose referenced files fail GuiceResourceProvider.isValidFilePath
 * is parked in pendingExecutions until the client uploads them through the files endpoint, which
 * then starts it. executeRunner checks the concurrency limit and the daily test-case quota, stores
 * the runner in runners and runs it on runExecutor or on the caller's thread. runAndReport then
 * moves the result into finishedReports and may post it to a callback URL.
 */
package com.welvitro.ready.testserver.resource;

import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.wss.WssCrypto;
import com.eviware.soapui.impl.wsdl.support.wss.crypto.CryptoType;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunContext;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.io.Files;
import com.welvitro.analytics.Analytics;
import com.welvitro.har.model.HarLogRoot;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.recipe.JsonRecipeParser;
import com.welvitro.ready.recipe.ObjectRecipeParser;
import com.welvitro.ready.recipe.ParseException;
import com.welvitro.ready.recipe.teststeps.DataSourceStruct;
import com.welvitro.ready.recipe.teststeps.DataSourceTestStepStruct;
import com.welvitro.ready.recipe.teststeps.HttpTestRequestStepStruct;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;
import com.welvitro.ready.recipe.teststeps.UnresolvedFileStruct;
import com.welvitro.ready.testserver.EvictingHashMap;
import com.welvitro.ready.testserver.ExpiredExecutionMessage;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.MissingFileException;
import com.welvitro.ready.testserver.ProjectExecutionFinishedMessage;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.log.TransactionNotFoundException;
import com.welvitro.ready.testserver.model.ProjectResultReport;
import com.welvitro.ready.testserver.model.ProjectResultReports;
import com.welvitro.ready.testserver.resource.files.AttachmentResolver;
import com.welvitro.ready.testserver.resource.files.ClientCertificateResolver;
import com.welvitro.ready.testserver.resource.files.DataSourceResolver;
import com.welvitro.ready.testserver.resource.files.FileAttachments;
import com.welvitro.ready.testserver.resource.files.FileResolver;
import com.welvitro.ready.testserver.resource.files.JsonDataSourceResolver;
import com.welvitro.ready.testserver.resource.files.KeyStoreResolver;
import com.welvitro.ready.testserver.util.TestStepCounter;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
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
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.welvitro.ready.testserver.resource.ResponseBuilder.responseWith;

/**
 * The resource is a singleton, so the maps, the pending list and both executors are shared by all
 * request threads. The copy-on-write list and the synchronized methods below are how that sharing
 * is handled.
 */
@Path("/v1/readyapi/executions")
@Api(value = "readyapi", authorizations = {@Authorization(value = "basicAuth")})
@Singleton
public class ExecutionsResource
{
	// These status codes are used as raw ints with responseWith. 429 answers both the
	// concurrency-limit check and the daily-quota checks in executeRunner. 422 answers a file
	// upload for an ID that is not pending.
	public static final int HTTP_STATUS_TOO_MANY_REQUESTS = 429;
	public static final int HTTP_STATUS_UNPROCESSABLE_ENTITY = 422;
	// These are names of custom properties read through GuiceResourceProvider.getCustomProperty.
	// The first sizes runners and is raised to the concurrency limit when it is lower. The second
	// sizes finishedReports.
	public static final String EXECUTIONS_TO_STORE_PROPERTY = "executions.to.store";
	public static final String FINISHED_EXECUTIONS_TO_STORE_PROPERTY = "finished.executions.to.store";
    public static final String ALLOWED_FILE_PATHS_PROPERTY = "allowed.file.paths";
	// These defaults apply when the properties are absent, and the package-private constructor
	// uses them directly.
	public static final int DEFAULT_EXECUTIONS_TO_STORE = 20;
	public static final int DEFAULT_FINISHED_EXECUTIONS_TO_STORE = 200;
	// This is the percentage of the daily quota above which getQuotaWarning adds the
	// almost-exceeded text. The comparison is strict, so usage of exactly 95 percent gives no
	// warning.
	public static final int QUOTA_WARNING_LEVEL = 95;
	// These are String.format templates. The %d slots take the licensed daily quota and, where
	// present, the quota left. The results go to the log, to response bodies and to analytics
	// messages.
	public static final String WARN_NOT_ENOUGH_QUOTA = "Not enough daily executions quota left to execute this request. Licensed quota: %d, quota left: %d";
	public static final String WARN_QUOTA_ALMOST_EXCEEDED = "Daily executions quota almost exceeded. Licensed quota: %d, quota left: %d";
	public static final String WARN_QUOTA_EXCEEDED = "Daily executions quota exceeded. Licensed quota: %d";
	static Logger logger = LoggerFactory.getLogger(ExecutionsResource.class);
	// This pool runs asynchronous executions. It is sized by getConcurrencyLimit and also handed
	// to RequestThrottler, which decides whether the concurrency limit has been reached.
	private final ThreadPoolExecutor runExecutor;
	// Holds the executions that have started, keyed by execution ID. executeRunner adds an entry
	// just before the run starts, and storeFinishedReport or cancelExecution removes it.
	private final EvictingHashMap<String, TestRunner> runners;
	// Holds submissions that are waiting for file uploads. Copy-on-write lets request threads loop
	// over it, as addFile and the lookup helpers do, while other threads add or remove entries,
	// without a ConcurrentModificationException.
	private final List<PendingExecution> pendingExecutions = new CopyOnWriteArrayList<>();
	// Holds the reports of completed runs, keyed by execution ID. Its put override, built in
	// createFinishedReports, also expires the counts of the oldest entry.
	private final EvictingHashMap<String, ProjectResultReport> finishedReports;
	// Pretty-prints every JSON body this resource returns. The no-arg constructor also makes it
	// skip null fields.
	private final ObjectMapper objectMapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
	// Turns a posted TestCaseStruct into a project in createProjectRunner.
	private final ObjectRecipeParser recipeParser = new JsonRecipeParser();
	// Compares the load on runExecutor and the synchronous requests in progress against the
	// licensed number of concurrent users.
	private final RequestThrottler requestThrottler;
	// Holds the daily execution count. quotaExceeded and readExecutionsCount drive the quota
	// checks and warnings.
	private final TestCaseExecutionThrottler executionThrottler;
	// Sends callback POSTs on a separate pool of five threads, so a slow callback endpoint does
	// not keep a run thread busy.
	private final ThreadPoolExecutor callbackExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
	// A TestRunListener that is added to every test case executeRunner starts. It feeds
	// executionThrottler and keeps the case and step counts for each run context ID.
	private final TestCaseExecutionCounter executionCounter;
	private final ProjectValidator projectValidator = new ProjectValidator();
	// Reads the recorded HAR message exchanges of finished executions for the two
	// getMessageExchange endpoints.
	private MessageExchangeReader messageExchangeReader;

	// Production constructor that reads the licensed limits and the properties from
	// GuiceResourceProvider. runExecutor must be built before RequestThrottler because the
	// throttler watches that pool. executionCounter must come after executionThrottler because it
	// wraps it.
	public ExecutionsResource() throws IOException
	{
		runExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool( getConcurrencyLimit() );
		requestThrottler = new RequestThrottler( runExecutor, getUsageLimits().getAllowedConcurrentUsers() );

		executionThrottler = new TestCaseExecutionThrottler();
		executionCounter = new TestCaseExecutionCounter( executionThrottler );

		// The capacity is never below the number of allowed concurrent users (see
		// resolveExecutionsToStore).
		runners = new EvictingHashMap<>( resolveExecutionsToStore() );
		finishedReports = createFinishedReports(
				GuiceResourceProvider.getCustomProperty( FINISHED_EXECUTIONS_TO_STORE_PROPERTY, DEFAULT_FINISHED_EXECUTIONS_TO_STORE ) );
		messageExchangeReader = GuiceResourceProvider.getMessageExchangeReader();

		objectMapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );
	}

	// Builds the finished-report map as an anonymous EvictingHashMap subclass. Its put override
	// shares executionCounter and the event bus with the rest of this resource.
	private EvictingHashMap<String, ProjectResultReport> createFinishedReports( int capacity )
	{

		return new EvictingHashMap<String, ProjectResultReport>( capacity )
		{
			@Override
			public synchronized ProjectResultReport put( String key, ProjectResultReport value )
			{
				// When QUEUE has already reached capacity, the key at its head is read with peek,
				// so this code does not remove it itself. That key's counts are cleared and an
				// ExpiredExecutionMessage is posted asynchronously, and only then does the
				// superclass put run. Example: with capacity 200 and 200 stored reports, the 201st
				// put expires the head key. The method is synchronized, so two finishing runs
				// cannot both expire the same head key at once.
				if( QUEUE.size() >= numberOfResultsToStore )
				{
					String eldestKey = QUEUE.peek();
					executionCounter.clearExecutionCounts( eldestKey );
					ReadyApiCoreModule.getEventBus().postAsync( new ExpiredExecutionMessage( eldestKey ) );
				}

				return super.put( key, value );
			}
		};
	}

	// Returns the larger of the concurrency limit and the configured value, and logs a warning
	// when the limit wins. Example: 30 concurrent users with executions.to.store set to 20 gives
	// 30, while 10 users with 20 gives 20.
	private int resolveExecutionsToStore()
	{
		final int concurrencyLimit = GuiceResourceProvider.getUserLimits().getAllowedConcurrentUsers();
		final int customProperty = GuiceResourceProvider.getCustomProperty( EXECUTIONS_TO_STORE_PROPERTY, DEFAULT_EXECUTIONS_TO_STORE );
		if( concurrencyLimit > customProperty )
		{
			logger.warn( "executions.to.store set to a lower value ({}) than the number of concurrent requests ({}) - increasing to match the latter",
					customProperty, concurrencyLimit );
			return concurrencyLimit;
		}
		return customProperty;
	}

	// Package-private constructor that takes the executor, the concurrency limit and the timestamp
	// source from the caller instead of the license, and uses the default capacities. Unlike the
	// no-arg constructor, it does not set messageExchangeReader and does not change the mapper's
	// null inclusion.
	ExecutionsResource( ThreadPoolExecutor runExecutor, int concurrencyLimit, TimestampsProvider timestampsReader ) throws IOException
	{
		this.runExecutor = runExecutor;
		requestThrottler = new RequestThrottler( runExecutor, concurrencyLimit );

		executionThrottler = new TestCaseExecutionThrottler( timestampsReader );
		executionCounter = new TestCaseExecutionCounter( executionThrottler );

		runners = new EvictingHashMap<>( DEFAULT_EXECUTIONS_TO_STORE );
		finishedReports = createFinishedReports( DEFAULT_FINISHED_EXECUTIONS_TO_STORE );
	}

	// Accepts a JSON recipe. The checks run in this order: license (403), missing body (400),
	// callback URL (400). After that, the recipe either becomes a pending execution or is run at
	// once through executeRecipe.
	@POST
	@Consumes( { MediaType.APPLICATION_JSON } )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Post test recipe", response = Response.class )
	@ApiResponses( value = { @ApiResponse( code = 200, message = "OK", response = ProjectResultReport.class ),
			@ApiResponse( code = 400, message = "Bad Request" ),
			@ApiResponse( code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests" ),
			@ApiResponse( code = 500, message = "Server error" ) } )
	public Response postRecipeExecution( @NotNull TestCaseStruct testCaseStruct,
			@QueryParam( "async" ) @DefaultValue( "true" ) boolean async,
			@QueryParam( "callback" ) String callbackUrl,
			@Context HttpServletRequest request )
	{
		try
		{
			// The license check comes first, so an expired license answers 403 whatever the body
			// holds.
			if( GuiceResourceProvider.isLicenseExpired() )
			{
				return licenseExpiredResponse();
			}

			if( testCaseStruct == null )
			{
				// The body can be null when the client sends no JSON, so null is rejected here
				// before any field of it is read.
				logger.info( "Empty recipe received from user {} and host {}", request.getRemoteUser(), request.getRemoteAddr() );
				return responseWith( Response.Status.BAD_REQUEST ).withAnalyticsMessage( "No recipe provided" ).build();
			}

			// A callback is optional. Only a supplied URL is parsed, and null simply means no
			// callback is posted.
			if( callbackUrl != null && !isValidUrl( callbackUrl ) )
			{
				logger.info( "Invalid callback URL {} received from user {} and host {}", callbackUrl, request.getRemoteUser(), request.getRemoteAddr() );
				return responseWith( Response.Status.BAD_REQUEST ).withEntity( "Malformed callback URL" ).build();
			}

			// The ID is created before the pending decision. Both paths therefore share it, and
			// the client needs it for the files endpoint when the execution is parked.
			String executionID = makeExecutionId();

			logger.info( "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", request.getRemoteUser(), request.getRemoteAddr(),
					executionID );

			// If a data-source file or a client certificate in the recipe fails the path check,
			// the recipe is parked and the reply is the pending report. That report has status 200
			// and lists the file names the client still has to upload.
			if( hasUnresolvedRecipeFiles( testCaseStruct.testSteps ) || hasUnresolvedClientCertificates( testCaseStruct ) )
			{
				pendingExecutions.add( new PendingRecipeExecution( testCaseStruct, executionID, callbackUrl ) );
				return getPendingExecutionStatus( executionID );
			}

			// A direct run has no uploaded files, so an empty list is passed. This marks the run
			// as having no attachments in analytics.
			return executeRecipe( testCaseStruct, executionID, async, Collections.<File>emptyList(), callbackUrl );
		}
		catch( MissingFileException e )
		{
			// MissingFileException becomes a 400 carrying its message. Every other exception
			// becomes a 500.
			logger.info( "File in allowed file path doesn't exist: {}", e.getMissingFilePath() );
			return responseWith( Response.Status.BAD_REQUEST ).withEntity( e.getMessage() ).build();
		}
		catch( Exception ex )
		{
			logger.error( "Unexpected error during execution. Responding with 500 Internal Server Error", ex );

			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
	}

	// Accepts an XML project, optionally narrowed by testSuiteName and/or testCaseName. The
	// project is loaded, configured and validated, and a runner is built. The execution is then
	// either parked until files are uploaded or run at once.
	@POST
	@Path( "xml" )
	@Consumes( { MediaType.APPLICATION_XML } )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Post test project", response = Response.class )
	@ApiResponses( value = { @ApiResponse( code = 200, message = "OK", response = ProjectResultReport.class ),
			@ApiResponse( code = 400, message = "Bad Request" ),
			@ApiResponse( code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests" ),
			@ApiResponse( code = 500, message = "Server error" ) } )
	public Response postProjectExecution( @NotNull InputStream input, @QueryParam( "testCaseName" ) String testCaseName,
			@QueryParam( "testSuiteName" ) String testSuiteName,
			@QueryParam( "async" ) @DefaultValue( "true" ) boolean async,
			@QueryParam( "callback" ) String callbackUrl,
			@QueryParam( "clientCertFileName" ) String clientCertFileName,
			@QueryParam( "clientCertPassword" ) String clientCertPassword,
			@QueryParam( "environment" ) String environment,
			@Context HttpServletRequest request )
	{

		try
		{
			if( GuiceResourceProvider.isLicenseExpired() )
			{
				return licenseExpiredResponse();
			}

			// Wraps the stream so that the number of bytes the project loader consumed can be
			// logged as the file size.
			CountingInputStream countingInputStream = new CountingInputStream( new BufferedInputStream( input ) );

			final WsdlProjectPro wsdlProject = new WsdlProjectPro( countingInputStream, null );

			// A project with no test suites is rejected before any other check, including the
			// callback URL.
			if( wsdlProject.getTestSuiteList().isEmpty() )
			{
				return responseWith( Response.Status.BAD_REQUEST ).withEntity( "No valid project provided" ).build();
			}

			if( callbackUrl != null && !isValidUrl( callbackUrl ) )
			{
				return responseWith( Response.Status.BAD_REQUEST ).withEntity( "Malformed callback URL" ).build();
			}

			// The client certificate given as query parameters becomes project properties.
			// hasUnresolvedProjectFiles later checks that path like any other file reference.
			if( StringUtils.isNotBlank( clientCertFileName ) )
			{
				wsdlProject.setPropertyValue( "projectClientCertificatePath", clientCertFileName );
				wsdlProject.setPropertyValue( "projectClientCertificatePassword", clientCertPassword );
			}

			// A named environment must be one of the project's environment names, otherwise the
			// request gets a 400. A valid one is activated before validation and before the runner
			// is built.
			if( StringUtils.isNotBlank( environment ) )
			{
				if( !Arrays.asList( wsdlProject.getEnvironmentNames() ).contains( environment ) )
				{
					return responseWith( Response.Status.BAD_REQUEST ).withEntity( "Invalid environment name '" + environment + "'" ).build();
				}
				wsdlProject.setActiveEnvironment( environment );
			}
			// Any problem reported by ProjectValidator rejects the whole request with every
			// message, one per line, from formatValidationErrors.
			List<String> errors = projectValidator.collectProblems( wsdlProject );
			if( !errors.isEmpty() )
			{
				final String formattedErrors = formatValidationErrors( errors );
				return responseWith( Response.Status.BAD_REQUEST ).withEntity( formattedErrors ).build();
			}

			// createRunner returns null when a named suite or test case is missing, so this check
			// comes before the steps below that look up the same names.
			final TestRunner runner = createRunner( wsdlProject, testSuiteName, testCaseName );
			if( runner == null )
			{
				return responseWith( Response.Status.BAD_REQUEST )
						.withEntity( "Requested testCase or testSuite was not found in the project, or testCase was not found in the testSuite" ).build();
			}

			// This count of test cases is what executeRunner compares with the remaining daily
			// quota.
			final int testCaseCount = countTestCases( wsdlProject, testSuiteName, testCaseName );
			String executionID = makeExecutionId();
			// The execution ID is stored in the run context so that it travels with the run.
			runner.getRunContext().setProperty( "ExecutionID", executionID );

			logger.info( "Project posted by user {} from remote host {}, ExecutionID = {}, file size = {}, number of TestCases = {}",
					request.getRemoteUser(), request.getRemoteAddr(), executionID, countingInputStream.getByteCount(), testCaseCount );

			// Unresolved steps are searched with the same suite and test-case scope as the runner,
			// so steps that will not run do not block the execution.
			final List<TestStep> unresolvedSteps = findUnresolvedSteps( wsdlProject, testSuiteName, testCaseName );

			// The runner built above is not kept for a pending execution.
			// PendingProjectExecution.perform builds a new one from the stored project once the
			// files have arrived.
			if( !unresolvedSteps.isEmpty() || hasUnresolvedProjectFiles( wsdlProject ) )
			{
				logger.debug( "Execution with ID {} will be pending since there are unresolved dependencies", executionID );
				pendingExecutions.add( new PendingProjectExecution( wsdlProject, unresolvedSteps, testSuiteName, testCaseName, executionID, callbackUrl ) );

				return getPendingExecutionStatus( executionID );
			}
			return executeRunner( runner, executionID, async, Collections.<File>emptyList(), callbackUrl, ExecutionType.PROJECT, testCaseCount );
		}
		catch( MissingFileException e )
		{
			logger.info( "File in allowed file path doesn't exist: {}", e.getMissingFilePath() );
			return responseWith( Response.Status.BAD_REQUEST ).withEntity( e.getMessage() ).build();
		}
		catch( Exception e )
		{
			logger.warn( e.getMessage(), e );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( e.getMessage() ).build();
		}
	}

	// Asks ClientCertificateResolver whether the recipe names a client certificate file that is
	// still unresolved.
	private boolean hasUnresolvedClientCertificates( TestCaseStruct testCaseStruct )
	{
		return new ClientCertificateResolver( testCaseStruct ).hasUnresolvedFiles();
	}

	// Returns true when the project-level client certificate path is set but fails the path check,
	// or when the source of any WS-Security crypto fails it. A blank certificate path counts as no
	// certificate.
	private boolean hasUnresolvedProjectFiles( WsdlProjectPro wsdlProject )
	{
		final String path = wsdlProject.getPropertyValue( "projectClientCertificatePath" );
		if( StringUtils.isNotBlank( path ) && !GuiceResourceProvider.isValidFilePath( path ) )
		{
			return true;
		}

		final List<WssCrypto> cryptoList = wsdlProject.getWssContainer().getCryptoList();

		for( WssCrypto crypto : cryptoList )
		{
			if( !GuiceResourceProvider.isValidFilePath( crypto.getSource() ) )
			{
				return true;
			}
		}

		return false;
	}

	// Protected so the ID source can be overridden. By default each call returns a new random UUID
	// string.
	protected String makeExecutionId()
	{
		return UUID.randomUUID().toString();
	}

	private Response licenseExpiredResponse()
	{
		return responseWith( Response.Status.FORBIDDEN ).withEntity( "Ready! API TestServer license has expired!!" ).build();
	}

	// Example: errors "a" and "b" give the header line followed by "a\n" and "b\n", each error on
	// its own line.
	private String formatValidationErrors( List<String> errors )
	{
		StringBuilder message = new StringBuilder( "Validation of the project failed with the following messages:" + "\n" );
		for( String error : errors )
		{
			message.append( error ).append( "\n" );
		}
		return message.toString();
	}

	// Collects the steps whose files fail the path check, for the same scope the runner uses. With
	// a suite and a case it searches only that case. With only a suite it searches that suite.
	// With only a case it searches the first suite that contains it. With neither it searches
	// every suite.
	private List<TestStep> findUnresolvedSteps( WsdlProjectPro wsdlProject, String testSuiteName, String testCaseName )
	{
		List<TestStep> unresolvedSteps = new ArrayList<>();

		if( com.eviware.soapui.support.StringUtils.hasContent( testSuiteName ) )
		{
			if( com.eviware.soapui.support.StringUtils.hasContent( testCaseName ) )
			{
				WsdlTestSuite suite = wsdlProject.getTestSuiteByName( testSuiteName );
				TestCase testCase = suite.getTestCaseByName( testCaseName );

				unresolvedSteps.addAll( findUnresolvedStepsInCase( testCase ) );
			}
			else
			{
				unresolvedSteps.addAll( findUnresolvedStepsInSuite( wsdlProject.getTestSuiteByName( testSuiteName ) ) );
			}
		}
		else if( com.eviware.soapui.support.StringUtils.hasContent( testCaseName ) )
		{
			unresolvedSteps.addAll( findUnresolvedStepsInCase( findTestCaseByName( wsdlProject, testCaseName ) ) );
		}
		else
		{
			for( WsdlTestSuite suite : wsdlProject.getTestSuiteList() )
			{
				unresolvedSteps.addAll( findUnresolvedStepsInSuite( suite ) );
			}
		}

		return unresolvedSteps;
	}

	// Concatenates the unresolved steps of each test case in the suite, in test-case order.
	private List<TestStep> findUnresolvedStepsInSuite( TestSuite testSuite )
	{
		List<TestStep> unresolvedSteps = new ArrayList<>();

		for( TestCase testCase : testSuite.getTestCaseList() )
		{
			unresolvedSteps.addAll( findUnresolvedStepsInCase( testCase ) );
		}

		return unresolvedSteps;
	}

	// A null test case, as findTestCaseByName returns when nothing matches, gives an empty list.
	private List<TestStep> findUnresolvedStepsInCase( TestCase testCase )
	{
		if( testCase == null )
		{
			return Collections.emptyList();
		}

		List<TestStep> unresolvedSteps = new ArrayList<>();

		for( TestStep step : testCase.getTestStepList() )
		{
			// For data-source steps, only Excel and file data sources name a file. Any other kind
			// returns null from getDataSourceFileName and is never counted as unresolved.
			if( step instanceof WsdlDataSourceTestStep )
			{
				final String uri = getDataSourceFileName( ( WsdlDataSourceTestStep )step );
				if( uri != null && !GuiceResourceProvider.isValidFilePath( uri ) )
				{
					unresolvedSteps.add( step );
				}
			}
			else
			{
				if( step instanceof HttpRequestTestStep )
				{
					// The step is added once for each uncached attachment URL that fails the path
					// check. A step with two such attachments therefore appears twice in the list.
					for( String url : getUncachedAttachmentUrls( ( HttpRequestTestStep )step ) )
					{
						if( !GuiceResourceProvider.isValidFilePath( url ) )
						{
							unresolvedSteps.add( step );
						}
					}
				}
			}
		}

		return unresolvedSteps;
	}

	// Only attachments that are not cached need an outside file, so cached ones are skipped. The
	// URLs are returned in attachment order.
	private List<String> getUncachedAttachmentUrls( HttpRequestTestStep httpRequestTestStep )
	{
		List<String> uncachedUrls = new ArrayList<>();

		for( Attachment attachment : httpRequestTestStep.getTestRequest().getAttachments() )
		{
			if( !attachment.isCached() )
			{
				uncachedUrls.add( attachment.getUrl() );
			}
		}

		return uncachedUrls;
	}

	// Returns the file name of an Excel or file data source, and null for any other data source.
	private String getDataSourceFileName( WsdlDataSourceTestStep step )
	{
		final DataSource dataSource = step.getDataSource();
		final String fileName;
		if( dataSource instanceof ExcelDataSource )
		{
			final ExcelDataSource excelDataSource = ( ExcelDataSource )dataSource;
			fileName = excelDataSource.getFileName();
		}
		else if( dataSource instanceof FileDataSource )
		{
			final FileDataSource fileDataSource = ( FileDataSource )dataSource;
			fileName = fileDataSource.getFileName();
		}
		else
		{
			fileName = null;
		}
		return fileName;
	}

	// Returns the first match in test-suite list order, so when two suites share a test-case name
	// the earlier suite wins. Returns null when no suite has the case.
	private TestCase findTestCaseByName( WsdlProjectPro wsdlProject, String testCaseName )
	{
		for( WsdlTestSuite suite : wsdlProject.getTestSuiteList() )
		{
			TestCase testCaseByName = suite.getTestCaseByName( testCaseName );
			if( testCaseByName != null )
			{
				return testCaseByName;
			}
		}
		return null;
	}

	// Returns 1 when a test-case name is given and the case count of the named suite when only a
	// suite is given. Otherwise it returns the sum over all suites. Example: suites with 3 and 2
	// cases give 5.
	private int countTestCases( WsdlProjectPro wsdlProject, String testSuiteName, String testCaseName )
	{
		if( testCaseName != null )
		{
			return 1;
		}
		if( testSuiteName != null )
		{
			return wsdlProject.getTestSuiteByName( testSuiteName ).getTestCaseCount();
		}

		int counter = 0;
		for( WsdlTestSuite suite : wsdlProject.getTestSuiteList() )
		{
			counter += suite.getTestCaseCount();
		}

		return counter;
	}

	// A test-case name takes priority. With a suite name as well, only that suite is searched, and
	// without one every suite is searched. A suite name alone gives a suite runner, and no names
	// give a project runner. Null means the named suite or case was not found. Names are treated
	// as absent when null or empty.
	private TestRunner createRunner( WsdlProjectPro wsdlProject, String testSuiteName, String testCaseName )
	{
		StringToObjectMap properties = new StringToObjectMap();
		if( !com.eviware.soapui.support.StringUtils.isNullOrEmpty( testCaseName ) )
		{
			if( !com.eviware.soapui.support.StringUtils.isNullOrEmpty( testSuiteName ) )
			{
				WsdlTestSuite testSuiteByName = wsdlProject.getTestSuiteByName( testSuiteName );
				// A singleton list limits the test-case search to the named suite, and a missing
				// suite gives null at once.
				return testSuiteByName == null ? null : createTestCaseRunner( testCaseName, Collections.singletonList( testSuiteByName ), properties );
			}
			List<WsdlTestSuite> testSuites = wsdlProject.getTestSuiteList();
			return testSuites == null ? null : createTestCaseRunner( testCaseName, testSuites, properties );
		}
		if( !com.eviware.soapui.support.StringUtils.isNullOrEmpty( testSuiteName ) )
		{
			return createTestSuiteRunner( wsdlProject, testSuiteName, properties );
		}

		return new WsdlProjectRunner( wsdlProject, properties );
	}

	private TestRunner createTestSuiteRunner( WsdlProjectPro wsdlProject, String testSuiteName, StringToObjectMap properties )
	{
		WsdlTestSuite testSuiteByName = wsdlProject.getTestSuiteByName( testSuiteName );
		return testSuiteByName == null ? null : new WsdlTestSuiteRunner( testSuiteByName, properties );
	}

	// Returns a runner for the first suite in list order that contains the named case, or null if
	// none does. The case is cast to WsdlTestCase because WsdlTestCaseRunner requires that type.
	private TestRunner createTestCaseRunner( String testCaseName, List<WsdlTestSuite> testSuites, StringToObjectMap properties )
	{
		for( TestSuite testSuite : testSuites )
		{
			WsdlTestCase testCase = ( WsdlTestCase )testSuite.getTestCaseByName( testCaseName );
			if( testCase != null )
				return new WsdlTestCaseRunner( testCase, properties );
		}

		return null;
	}

	// Only the URL syntax and a known protocol handler are checked, through the java.net.URL
	// constructor. No connection is attempted, and a failed parse returns false.
	private boolean isValidUrl( String callbackUrl )
	{
		try
		{
			new URL( callbackUrl );
		}
		catch( MalformedURLException e )
		{
			return false;
		}
		return true;
	}

	// Accepts the multipart upload for a pending execution. The pending entry is matched by ID. If
	// the uploaded file names cover every unresolved name, the files are saved, the entry is
	// removed from the pending list and run. Otherwise the reply is 412 with the current pending
	// report. An unknown ID gets 422.
	@POST
	@Path( "{executionId}/files" )
	@Consumes( MediaType.MULTIPART_FORM_DATA )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Post test recipe", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 200, message = "OK", response = ProjectResultReport.class ),
			@ApiResponse( code = 400, message = "Bad Request" ),
			@ApiResponse( code = 412, message = "Precondition Failed", response = ProjectResultReport.class ),
			@ApiResponse( code = HTTP_STATUS_UNPROCESSABLE_ENTITY, message = "Not a pending execution" ),
			@ApiResponse( code = HTTP_STATUS_TOO_MANY_REQUESTS, message = "Too many requests" ),
			@ApiResponse( code = 500, message = "Server error" )
	} )
	public Response addFile( @ApiParam( value = "formDataMultiPart", required = true ) FormDataMultiPart multiPart,
			@PathParam( "executionId" ) String executionId,
			@QueryParam( "async" ) @DefaultValue( "true" ) boolean async )
	{
		try
		{
			if( GuiceResourceProvider.isLicenseExpired() )
			{
				return licenseExpiredResponse();
			}

			for( PendingExecution pendingExecution : pendingExecutions )
			{
				if( pendingExecution.executionId.equals( executionId ) )
				{
					// The names are compared exactly, and extra files are allowed. Example:
					// unresolved {"data.xlsx", "cert.p12"} with only data.xlsx uploaded gives 412,
					// and the entry stays pending for another upload.
					if( getFormFileNames( multiPart ).containsAll( pendingExecution.getUnresolvedFileNames() ) )
					{
						// Saving the files also calls resolveFile for each file name, which fills
						// the entry's resolvedFiles list that perform then passes on.
						saveUploadedFiles( multiPart.getFields(), pendingExecution );
						// The entry is removed before it runs, so a second upload for the same ID
						// answers 422 instead of starting the execution twice.
						pendingExecutions.remove( pendingExecution );
						// The response from perform is returned as it is. An exception from
						// perform or from saving the files falls into the catch below and becomes
						// a 500.
						return pendingExecution.perform( async );
					}
					else
					{
						logger.info( "Files received for execution {}, but not all unresolved files were provided", executionId );
						return responseWith( Response.Status.PRECONDITION_FAILED.getStatusCode() ).withAnalyticsMessage( "Not all files are provided" )
								.withEntity( serializePendingExecution( pendingExecution ) ).build();
					}
				}
			}
		}
		catch( Exception ex )
		{
			logger.error( "Failed to read file from request.", ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}

		// Reached only when no pending entry has this ID.
		logger.info( "Attempt to add files to non-pending execution with ID {}", executionId );
		return responseWith( HTTP_STATUS_UNPROCESSABLE_ENTITY )
				.withEntity( "Not a pending execution" )
				.withAnalyticsMessage( "Not a pending execution" )
				.build();
	}

	// Lists all known executions in three groups. Running ones come first, in the order given by
	// getOrderedExecutions, with reports built live from their runners. Stored finished reports
	// follow, then one pending report per parked submission.
	@GET
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Returns last executions", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 200, message = "OK", response = ProjectResultReports.class ),
			@ApiResponse( code = 500, message = "Server error" )
	} )
	public Response getExecutions()
	{
		try
		{
			Analytics.trackAction( AnalyticsAction.EXECUTION_LIST_REQUEST.getCategory(),
					AnalyticsAction.EXECUTION_LIST_REQUEST.getActionName(), new String[0] );

			StringBuilder stringBuilder = new StringBuilder();
			List<ProjectResultReport> projectResultReports = new ArrayList<>();

			for( String id : runners.getOrderedExecutions() )
			{
				TestRunner runner = runners.get( id );
				// Skips an ID whose runner was removed after the ordered list was read, for
				// example when storeFinishedReport moves a run that has just ended.
				if( runner != null )
				{
					projectResultReports.add( new ProjectResultReport( runner, id ) );
				}
			}

			for( ProjectResultReport resultReport : finishedReports.values() )
			{
				projectResultReports.add( resultReport );
			}

			for( PendingExecution pendingExecution : pendingExecutions )
			{
				projectResultReports.add( ProjectResultReport.makePendingProjectResultReport( pendingExecution.executionId, pendingExecution.getUnresolvedFileStructs() ) );
			}

			// The whole list is written as one JSON document followed by a newline.
			stringBuilder.append( objectMapper.writeValueAsString( new ProjectResultReports( projectResultReports ) ) ).append( "\n" );

			return responseWith( Response.Status.OK ).withEntity( stringBuilder.toString() ).build();
		}
		catch( Exception ex )
		{
			logger.warn( ex.getMessage(), ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
	}

	// Cancels a running or pending execution and answers 204, or answers 404 when the ID is in
	// neither.
	@DELETE
	@Path( "{executionID}" )
	@ApiOperation( value = "Cancels execution", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 204, message = "Execution canceled" ),
			@ApiResponse( code = 404, message = "Execution not found" ),
			@ApiResponse( code = 500, message = "Server error" )
	} )
	public Response cancelExecution( @PathParam( "executionID" ) String executionID )
	{
		try
		{
			logger.info( "Cancel execution received for ExecutionID {}", executionID );
			Analytics.trackAction( AnalyticsAction.EXECUTION_CANCELED_REQUEST.getCategory(),
					AnalyticsAction.EXECUTION_CANCELED_REQUEST.getActionName(), new String[0] );

			// Running executions are looked up first. Only when there is no runner is the pending
			// list searched.
			final TestRunner removed = runners.get( executionID );
			if( removed == null )
			{
				return cancelPendingExecution( executionID );
			}
			// The runner is cancelled before its entry is removed. The run thread still finishes
			// through runAndReport.
			removed.cancel( "Cancellation requested" );
			runners.remove( executionID );
			return Response.noContent().build();
		}
		catch( Exception ex )
		{
			logger.warn( ex.getMessage(), ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
	}

	@GET
	@Path( "{executionID}/status" )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Gets execution report", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 200, message = "OK", response = ProjectResultReport.class ),
			@ApiResponse( code = 404, message = "Execution not found" ),
			@ApiResponse( code = 500, message = "Server error" )
	} )

	public Response getExecutionStatus( @PathParam( "executionID" ) String executionID )
	{
		// statusName stays null unless a running runner is found, so the analytics event in
		// finally carries null for finished and pending lookups.
		String statusName = null;
		try
		{
			logger.debug( "Status requested for execution with ExecutionID {}", executionID );
			// Finished reports are checked first, then running runners, then pending executions.
			// Each step falls back to the next when the ID is not found.
			if( finishedReports.containsKey( executionID ) )
			{
				return responseWith( Response.Status.OK ).withEntity( serializeReport( finishedReports.get( executionID ) ) ).build();
			}
			TestRunner runner = runners.get( executionID );
			if( runner == null )
			{
				return getPendingExecutionStatus( executionID );
			}
			else
			{
				statusName = String.valueOf( runner.getStatus() );
				return buildStatusResponse( executionID, runner );
			}

		}
		catch( Exception ex )
		{
			logger.warn( ex.getMessage(), ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
		finally
		{
			// The analytics event is recorded on every path, including errors, because it runs in
			// finally.
			Analytics.trackAction( AnalyticsAction.EXECUTION_STATUS_REQUEST.getCategory(),
					AnalyticsAction.EXECUTION_STATUS_REQUEST.getActionName(), new String[] { "executionStatus", statusName } );
		}
	}

	// Returns the HAR message exchange of a single transaction. This works only for finished
	// executions. For others, describeMissingExecution answers 202 or 404.
	@GET
	@Path( "{executionID}/transactions/{transactionId}" )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Gets message exchange for a test step execution transaction", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 200, message = "OK", response = HarLogRoot.class ),
			@ApiResponse( code = 404, message = "Execution or transaction not found" ),
			@ApiResponse( code = 500, message = "Server error" )
	} )
	public Response getMessageExchange( @PathParam( "executionID" ) String executionID, @PathParam( "transactionId" ) String transactionId )
	{
		try
		{
			if( finishedReports.containsKey( executionID ) )
			{
				final HarLogRoot messageExchanges = messageExchangeReader.getMessageExchange( executionID, transactionId );

				return responseWith( Response.Status.OK.getStatusCode() ).withEntity( objectMapper.writeValueAsString( messageExchanges ) ).build();
			}
			else
			{
				return describeMissingExecution( executionID );
			}
		}
		catch( TransactionNotFoundException e )
		{
			// A transaction ID that the reader cannot find becomes a 404. Any other failure
			// becomes a 500.
			logger.warn( e.getMessage(), e );
			return responseWith( Response.Status.NOT_FOUND ).withEntity( e.getMessage() ).build();
		}
		catch( Exception ex )
		{
			logger.warn( ex.getMessage(), ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
		finally
		{
			Analytics.trackAction( AnalyticsAction.MESSAGE_EXCHANGE_REQUEST.getCategory(),
					AnalyticsAction.MESSAGE_EXCHANGE_REQUEST.getActionName(), new String[0] );
		}
	}

	/**
	 * Fetches all transactions for the given executionID
	 *
	 * @param executionID the ReadyApi execution id
	 * @return message exchange response
	 */
	@GET
	@Path( "{executionID}/logs" )
	@Produces( { MediaType.APPLICATION_JSON } )
	@ApiOperation( value = "Gets message exchange for a test step execution transaction", response = Response.class )
	@ApiResponses( value = {
			@ApiResponse( code = 200, message = "OK", response = HarLogRoot.class ),
			@ApiResponse( code = 404, message = "Execution or transaction not found" ),
			@ApiResponse( code = 500, message = "Server error" )
	} )
	public Response getMessageExchange( @PathParam( "executionID" ) String executionID )
	{
		// Same lookup as the single-transaction variant, but returns every recorded exchange of
		// the execution.
		try
		{
			if( finishedReports.containsKey( executionID ) )
			{
				final HarLogRoot messageExchanges = messageExchangeReader.getMessageExchanges( executionID );

				return responseWith( Response.Status.OK.getStatusCode() ).withEntity( objectMapper.writeValueAsString( messageExchanges ) ).build();
			}
			else
			{
				return describeMissingExecution( executionID );
			}
		}
		catch( TransactionNotFoundException e )
		{
			logger.warn( e.getMessage(), e );
			return responseWith( Response.Status.NOT_FOUND ).withEntity( e.getMessage() ).build();
		}
		catch( Exception ex )
		{
			logger.warn( ex.getMessage(), ex );
			return responseWith( Response.Status.INTERNAL_SERVER_ERROR ).withEntity( ex.getMessage() ).build();
		}
		finally
		{
			Analytics.trackAction( AnalyticsAction.MESSAGE_EXCHANGE_REQUEST.getCategory(),
					AnalyticsAction.MESSAGE_EXCHANGE_REQUEST.getActionName(), new String[0] );
		}
	}

	// Explains why no log is available yet. A pending execution or an execution in progress
	// answers 202 with a short text, and an ID found nowhere answers 404.
	private Response describeMissingExecution( String executionID ) throws IOException
	{
		if( runners.get( executionID ) == null )
		{
			for( PendingExecution pendingExecution : pendingExecutions )
			{
				if( pendingExecution.executionId.equals( executionID ) )
				{
					return responseWith( Response.Status.ACCEPTED.getStatusCode() ).withEntity( "Execution is pending due to missing file dependencies." )
							.build();
				}
			}
			return responseWith( Response.Status.NOT_FOUND ).withAnalyticsMessage( "No matching execution found" ).build();
		}
		else
		{
			return responseWith( Response.Status.ACCEPTED.getStatusCode() ).withEntity( "Execution is in progress." ).build();
		}
	}

	// Returns true as soon as any data-source step has an Excel or file source whose path fails
	// the check. The search descends into the steps nested in each data-source step, and a null
	// step array counts as nothing unresolved.
	private boolean hasUnresolvedRecipeFiles( TestStepStruct[] testSteps )
	{
		if( testSteps == null )
		{
			return false;
		}
		for( TestStepStruct testStepStruct : testSteps )
		{
			if( testStepStruct instanceof DataSourceTestStepStruct )
			{
				final DataSourceTestStepStruct dataSourceTestStepStruct = ( DataSourceTestStepStruct )testStepStruct;
				final DataSourceStruct dataSource = dataSourceTestStepStruct.dataSource;
				if( dataSource.excel != null && !GuiceResourceProvider.isValidFilePath( dataSource.excel.file ) )
				{
					return true;
				}
				if( dataSource.file != null && !GuiceResourceProvider.isValidFilePath( dataSource.file.file ) )
				{
					return true;
				}
				if( hasUnresolvedRecipeFiles( dataSourceTestStepStruct.testSteps ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	// Builds a project runner from the recipe and tags its run context with the execution ID. A
	// recipe counts as one test case for the quota check.
	private Response executeRecipe( @NotNull TestCaseStruct testCaseStruct, String executionID, boolean async, List<File> resolvedFiles, String callbackUrl )
			throws IOException, ParseException
	{
		final WsdlProjectRunner runner = createProjectRunner( testCaseStruct );
		( ( WsdlProjectRunContext )runner.getRunContext() ).setProperty( "ExecutionID", executionID );

		return executeRunner( runner, executionID, async, resolvedFiles, callbackUrl, ExecutionType.RECIPE, 1 );
	}

	// Protected factory so that the timing used in runAndCountExecution can be replaced.
	protected StopWatch makeStopWatch()
	{
		return new StopWatch();
	}

	// Central start path for every execution. It attaches the counting listener, records
	// analytics, then applies three checks in order, each answering 429: the concurrency limit, a
	// quota already exceeded, and a quota too small for this request. A run that passes is stored
	// in runners and started, and the reply carries its current report.
	private Response executeRunner( final TestRunner runner, String executionID, boolean async, List<File> resolvedFiles, String callbackUrl,
			ExecutionType type, int testCasesNumber )
			throws IOException
	{
		if( runner == null )
		{
			return responseWith( Response.Status.BAD_REQUEST ).withAnalyticsMessage( "Failed to create project from recipe" ).build();
		}

		// The counter listener goes onto each test case the runner can reach. Project runners
		// cover every suite, suite runners cover their own cases, and test-case runners cover just
		// their case.
		if( runner instanceof ProjectRunner )
		{
			addListenerToProject( ( ( ProjectRunner )runner ).getProject(), executionCounter );
		}
		else if( runner instanceof TestSuiteRunner )
		{
			addListenerToSuite( ( ( TestSuiteRunner )runner ).getTestSuite(), executionCounter );
		}
		else if( runner instanceof TestCaseRunner )
		{
			( ( TestCaseRunner )runner ).getTestCase().addTestRunListener( executionCounter );
		}

		Analytics.trackAction( AnalyticsAction.TEST_EXECUTION_REQUEST_SUBMITTED.getCategory(),
				AnalyticsAction.TEST_EXECUTION_REQUEST_SUBMITTED.getActionName(),
				new String[] {
						"numberOfSteps", describeStepCount( runner ),
						"asyncExecution", String.valueOf( async ),
						"dataType", type.getDataType(),
						"withAttachments", String.valueOf( !resolvedFiles.isEmpty() ),
						"callbackUrl", callbackUrl != null ? callbackUrl : "" } );

		// The remaining quota is read once, before the checks, and the same value feeds both the
		// insufficiency check and its message.
		final int remainingDailyQuota = getRemainingDailyQuota();

		if( requestThrottler.limitReached() )
		{
			logger.warn( "Too many concurrent requests" );
			Analytics.trackAction( AnalyticsAction.CONCURRENT_REQUEST_COUNT_EXCEEDED.getCategory(),
					AnalyticsAction.CONCURRENT_REQUEST_COUNT_EXCEEDED.getActionName(), new String[0] );

			return tooManyRequestsResponse();
		}

		if( executionThrottler.quotaExceeded() )
		{
			logger.warn( quotaExceededMessage() );
			Analytics.trackAction( AnalyticsAction.DAILY_QUOTA_EXCEEDED.getCategory(),
					AnalyticsAction.DAILY_QUOTA_EXCEEDED.getActionName(), new String[0] );

			return quotaExceededResponse();
		}

		// Example: a daily quota of 100 with 97 already used leaves 3, so a project of 5 test
		// cases is refused, while one of 3 cases is allowed.
		if( isQuotaInsufficient( remainingDailyQuota, testCasesNumber ) )
		{
			final String message = quotaNotEnoughMessage( remainingDailyQuota );
			logger.warn( message );
			Analytics.trackAction( AnalyticsAction.NOT_ENOUGH_DAILY_QUOTA_TO_EXECUTE_PROJECT.getCategory(),
					AnalyticsAction.NOT_ENOUGH_DAILY_QUOTA_TO_EXECUTE_PROJECT.getActionName(), new String[0] );

			return quotaExceededResponseWithMessage( message );
		}

		// The runner is stored before it starts, so status, cancel and list requests can find it
		// while it runs.
		runners.put( executionID, runner );
		logger.info( type.getLogMessage(), executionID );

		runSynchronousOrAsync( runner, async, executionID, callbackUrl );

		// For a synchronous run this report is built after the run ended, from the same runner
		// object. For an asynchronous run it shows the state just after submission.
		return buildStatusResponse( executionID, runner );
	}

	private String quotaNotEnoughMessage( int remainingDailyQuota )
	{
		return String.format( WARN_NOT_ENOUGH_QUOTA, getUsageLimits().getDailyExecutionsQuota(), remainingDailyQuota );
	}

	private String quotaAlmostExceededMessage() throws IOException
	{
		return String.format( WARN_QUOTA_ALMOST_EXCEEDED, getUsageLimits().getDailyExecutionsQuota(), getRemainingDailyQuota() );
	}

	private String quotaExceededMessage()
	{
		return String.format( WARN_QUOTA_EXCEEDED, getUsageLimits().getDailyExecutionsQuota() );
	}

	// The check is strictly less-than, so a remaining quota equal to the number of test cases
	// still allows the run.
	private boolean isQuotaInsufficient( int remainingDailyQuota, int testCasesNumber )
	{
		return remainingDailyQuota < testCasesNumber;
	}

	// Licensed daily quota minus executions counted so far. It can be negative once the count
	// passes the quota, for example 100 - 103 = -3.
	private int getRemainingDailyQuota() throws IOException
	{
		return getUsageLimits().getDailyExecutionsQuota() - executionThrottler.readExecutionsCount();
	}

	private void addListenerToProject( Project project, TestRunListener listener )
	{
		for( TestSuite testSuite : project.getTestSuiteList() )
		{
			addListenerToSuite( testSuite, listener );
		}
	}

	private void addListenerToSuite( TestSuite testSuite, TestRunListener listener )
	{
		for( TestCase testCase : testSuite.getTestCaseList() )
		{
			testCase.addTestRunListener( listener );
		}
	}

	// Gives the step count for analytics. Any runner that is neither a project nor a suite runner
	// is cast to TestCaseRunner.
	private String describeStepCount( TestRunner runner )
	{
		if( runner instanceof ProjectRunner )
		{
			return String.valueOf( TestStepCounter.countTestSteps( ( ( ProjectRunner )runner ).getProject() ) );
		}
		else if( runner instanceof TestSuiteRunner )
		{
			return String.valueOf( TestStepCounter.countTestSteps( ( ( TestSuiteRunner )runner ).getTestSuite() ) );
		}
		return String.valueOf( ( ( TestCaseRunner )runner ).getTestCase().getTestStepCount() );
	}

	// Collects the Content-Disposition file name of every part in every field. A part without a
	// file name adds null.
	private List<String> getFormFileNames( FormDataMultiPart multiPart )
	{
		List<String> formFiles = new ArrayList<>();
		for( List<FormDataBodyPart> formDataBodyParts : multiPart.getFields().values() )
		{
			for( FormDataBodyPart formDataBodyPart : formDataBodyParts )
			{
				formFiles.add( formDataBodyPart.getContentDisposition().getFileName() );
			}
		}

		return formFiles;
	}

	// Saves every uploaded part, including parts whose names were not asked for, and offers each
	// file name to all of the pending execution's resolvers. The returned list is built in upload
	// order.
	private List<File> saveUploadedFiles( Map<String, List<FormDataBodyPart>> fields, PendingExecution pendingExecution ) throws IOException
	{
		List<File> files = new ArrayList<>();
		for( List<FormDataBodyPart> formDataBodyParts : fields.values() )
		{
			for( FormDataBodyPart formDataBodyPart : formDataBodyParts )
			{
				File file = saveFormPart( formDataBodyPart, pendingExecution.executionId );
				files.add( file );
				pendingExecution.resolveFile( formDataBodyPart.getContentDisposition().getFileName() );
			}
		}

		return files;
	}

	// Writes one uploaded part to the location given by FileAttachments for this execution ID.
	// runAndCountExecution deletes those files after the run. The method is synchronized, so
	// concurrent uploads do not write files at the same time.
	private synchronized File saveFormPart( FormDataBodyPart formDataBodyPart, String executionID ) throws IOException
	{
		final ContentDisposition contentDisposition = formDataBodyPart.getContentDisposition();
		final String uploadedFileName = contentDisposition.getFileName();
		// Example: "a/../b.csv" splits into "a", "..", "b.csv" and is rejected with an
		// IOException, while "..data.csv" is accepted.
		if( containsParentReference( uploadedFileName ) )
		{
			throw new IOException( "Invalid file name: " + uploadedFileName );
		}
		File file = new File( FileAttachments.createFileName( executionID, uploadedFileName ) );
		// Guava creates any missing parent directories first, otherwise the FileOutputStream would
		// fail to open.
		Files.createParentDirs( file );
		// try-with-resources closes both streams even if the copy fails.
		try( InputStream is = formDataBodyPart.getValueAs( InputStream.class );
				OutputStream os = new FileOutputStream( file ) )
		{
			IOUtils.copy( is, os );
		}
		return file;
	}

	// Splits the name on both slash and backslash and reports whether any trimmed segment is
	// exactly "..". A null name has no segments and returns false.
	private static boolean containsParentReference( String fileName )
	{
		if( fileName == null )
		{
			return false;
		}
		for( String segment : fileName.split( "[/\\\\]" ) )
		{
			if( "..".equals( segment.trim() ) )
			{
				return true;
			}
		}
		return false;
	}

	// Removes the first pending entry with this ID and answers 204, or answers 404 if there is
	// none.
	private Response cancelPendingExecution( String executionID )
	{
		for( PendingExecution pendingRecipeExecution : pendingExecutions )
		{
			if( pendingRecipeExecution.executionId.equals( executionID ) )
			{
				pendingExecutions.remove( pendingRecipeExecution );
				return responseWith( Response.Status.NO_CONTENT ).build();
			}
		}
		return responseWith( Response.Status.NOT_FOUND ).withAnalyticsMessage( "No matching execution found" ).build();
	}

	// Answers 200 with the pending report listing the unresolved file names, or 404 when the ID is
	// not pending.
	private Response getPendingExecutionStatus( String executionID ) throws JsonProcessingException
	{
		for( PendingExecution pendingExecution : pendingExecutions )
		{
			if( pendingExecution.executionId.equals( executionID ) )
			{
				return responseWith( Response.Status.OK.getStatusCode() ).withEntity( serializePendingExecution( pendingExecution ) ).build();
			}
		}
		return responseWith( Response.Status.NOT_FOUND ).withAnalyticsMessage( "No matching execution found" ).build();
	}

	private String serializePendingExecution( PendingExecution pendingExecution ) throws JsonProcessingException
	{
		return serializeReport( ProjectResultReport.makePendingProjectResultReport( pendingExecution.executionId, pendingExecution.getUnresolvedFileStructs() ) );
	}

	// Every serialized report ends with a newline, so getQuotaWarning text starts on its own line.
	private String serializeReport( ProjectResultReport report ) throws JsonProcessingException
	{
		return objectMapper.writeValueAsString( report ) + "\n";
	}

	// A synchronous run executes on the request thread. It is marked as started and ended on
	// requestThrottler so that it counts toward the concurrency limit, and finally guarantees the
	// end mark even when the run throws.
	private void runSynchronousOrAsync( final TestRunner runner, boolean async, String executionID, String callbackUrl ) throws IOException
	{
		if( async )
		{
			runAsync( runner, executionID, callbackUrl );
		}
		else
		{
			requestThrottler.synchronousRequestStarted();
			try
			{
				runAndReport( runner, executionID, callbackUrl );
			}
			finally
			{
				requestThrottler.synchronousRequestEnded();
			}
		}
	}

	// The order matters. The run happens first, then its runnable is released, then the report is
	// stored and an ExecutionFinished event is posted, and only then is the callback posted. This
	// way the stored report already exists when listeners or the callback receiver ask for it.
	private void runAndReport( final TestRunner runner, String executionID, String callbackUrl ) throws JsonProcessingException
	{
		runAndCountExecution( runner, executionID );

		// Only runnables that implement Releasable are released.
		if( runner.getTestRunnable() instanceof Releasable )
		{
			( ( Releasable )runner.getTestRunnable() ).release();
		}

		final ProjectResultReport report = new ProjectResultReport( runner, executionID );
		storeFinishedReport( executionID, report );
		ReadyApiCoreModule.getEventBus().postAsync( new ProjectExecutionFinishedMessage( runner, executionID ) );

		if( callbackUrl != null )
		{
			postCallback( callbackUrl, serializeReport( report ) );
		}
	}

	// Moves the execution from runners to finishedReports. The put may expire the oldest stored
	// report.
	private void storeFinishedReport( String executionID, ProjectResultReport report )
	{
		runners.remove( executionID );
		finishedReports.put( executionID, report );
	}

	// The body is the report JSON, followed by any quota warning as plain text.
	private Response buildStatusResponse( String executionID, TestRunner runner ) throws IOException
	{
		final String reportJson = serializeRunnerReport( executionID, runner );
		return responseWith( Response.Status.OK.getStatusCode() ).withEntity( reportJson + getQuotaWarning() ).build();
	}

	// Returns the exceeded message or the almost-exceeded message, never both, and the exceeded
	// one takes precedence. Each case is logged and tracked in analytics, and an empty string
	// means no warning.
	private String getQuotaWarning() throws IOException
	{
		final StringBuilder builder = new StringBuilder();

		if( executionThrottler.quotaExceeded() )
		{
			builder.append( quotaExceededMessage() );
			logger.warn( builder.toString() );
			Analytics.trackAction( AnalyticsAction.DAILY_QUOTA_EXCEEDED.getCategory(),
					AnalyticsAction.DAILY_QUOTA_EXCEEDED.getActionName(), new String[0] );
		}
		else if( isQuotaAlmostExceeded() )
		{
			builder.append( quotaAlmostExceededMessage() );
			logger.warn( builder.toString() );
			Analytics.trackAction( AnalyticsAction.DAILY_QUOTA_ABOUT_TO_BE_EXCEEDED.getCategory(),
					AnalyticsAction.DAILY_QUOTA_ABOUT_TO_BE_EXCEEDED.getActionName(), new String[0] );
		}
		return builder.toString();
	}

	private boolean isQuotaAlmostExceeded() throws IOException
	{
		// The float cast comes before the division, so the integer division does not cut it to
		// zero. Example: 960 executions out of a quota of 1000 give 96.0, which is above 95 and so
		// gives a warning.
		final float usedQuotaPercentage = ( float )executionThrottler.readExecutionsCount() / getUsageLimits().getDailyExecutionsQuota() * 100;
		return usedQuotaPercentage > QUOTA_WARNING_LEVEL;
	}

	private String serializeRunnerReport( String executionID, TestRunner runner ) throws JsonProcessingException
	{
		final ProjectResultReport report = new ProjectResultReport( runner, executionID );
		return serializeReport( report );
	}

	// Posts the report on callbackExecutor with 1000 ms connect and socket timeouts and discards
	// the response body. An IOException is only logged, and the caller does not wait for the
	// outcome.
	private void postCallback( final String callbackUrl, final String postBody )
	{
		callbackExecutor.submit( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Request.Post( callbackUrl )
							.connectTimeout( 1000 )
							.socketTimeout( 1000 )
							.bodyString( postBody, ContentType.APPLICATION_JSON )
							.execute()
							.discardContent();
				}
				catch( IOException e )
				{
					logger.error( "Unable to send request to external endpoint", e );
				}
			}
		} );
	}

	// Parses the recipe into a project, sets the project-level certificate properties, then adds
	// keystore cryptos for the per-step certificates and points those steps at them.
	private WsdlProjectRunner createProjectRunner( TestCaseStruct testCaseStruct ) throws ParseException
	{
		WsdlProjectPro project = recipeParser.parse( testCaseStruct );

		setProjectCertificateProperties( testCaseStruct, project );

		applyClientCertificates( testCaseStruct, project );

		return new WsdlProjectRunner( project, new StringToObjectMap() );
	}

	// First the certificate cryptos are added, then each step's keystore reference is rewritten
	// using the file-name-to-label map that the first step returns.
	private void applyClientCertificates( TestCaseStruct testCaseStruct, WsdlProjectPro project )
	{
		Map<String, String> nameMappings = addClientCertificateCryptos( testCaseStruct, project );
		replaceKeystoreReferences( project, nameMappings );
	}

	// Adds one KEYSTORE crypto per distinct client certificate file name found on HTTP request
	// steps and maps each file name to the label of its crypto. Example: two steps naming "a.p12"
	// produce one crypto and one map entry, and the second step's password is not used.
	private Map<String, String> addClientCertificateCryptos( TestCaseStruct testCaseStruct, WsdlProjectPro project )
	{
		Map<String, String> nameMappings = new HashMap<>();
		for( TestStepStruct testStepStruct : testCaseStruct.testSteps )
		{
			if( testStepStruct instanceof HttpTestRequestStepStruct )
			{
				final HttpTestRequestStepStruct struct = ( HttpTestRequestStepStruct )testStepStruct;
				if( needsClientCertificate( nameMappings, struct ) )
				{
					WssCrypto crypto = project.getWssContainer().addCrypto( struct.clientCertificateFileName, struct.clientCertificatePassword,
							CryptoType.KEYSTORE );
					nameMappings.put( struct.clientCertificateFileName, crypto.getLabel() );
				}
			}
		}
		return nameMappings;
	}

	// Replaces the SSL keystore of each HTTP request step that names a mapped certificate file
	// with the matching crypto label. Steps with other keystores keep theirs.
	private void replaceKeystoreReferences( WsdlProjectPro project, Map<String, String> nameMappings )
	{
		for( WsdlTestSuite suite : project.getTestSuiteList() )
		{
			for( WsdlTestCase testCase : suite.getTestCaseList() )
			{
				for( TestStep testStep : testCase.getTestStepList() )
				{
					if( testStep instanceof HttpRequestTestStep )
					{
						final HttpRequestTestStep httpRequestTestStep = ( HttpRequestTestStep )testStep;

						for( Map.Entry<String, String> entry : nameMappings.entrySet() )
						{
							if( entry.getKey().equals( httpRequestTestStep.getHttpRequest().getSslKeystore() ) )
							{
								httpRequestTestStep.getHttpRequest().setSslKeystore( entry.getValue() );
							}
						}
					}
				}
			}
		}
	}

	// True only for a non-empty certificate file name that has no crypto yet, which keeps one
	// crypto per file name.
	private boolean needsClientCertificate( Map<String, String> nameMappings, HttpTestRequestStepStruct struct )
	{
		return com.eviware.soapui.support.StringUtils.hasContent( struct.clientCertificateFileName )
				&& !nameMappings.containsKey( struct.clientCertificateFileName );
	}

	// Both properties are set even when the recipe leaves them null.
	private void setProjectCertificateProperties( TestCaseStruct testCaseStruct, WsdlProjectPro project )
	{
		project.setPropertyValue( "projectClientCertificatePath", testCaseStruct.clientCertFileName );
		project.setPropertyValue( "projectClientCertificatePassword", testCaseStruct.clientCertPassword );
	}

	// Clamps the limit to at least 1, because Executors.newFixedThreadPool throws
	// IllegalArgumentException for zero or fewer threads.
	private int getConcurrencyLimit()
	{
		final int concurrency = getUsageLimits().getAllowedConcurrentUsers();
		return concurrency < 1 ? 1 : concurrency;
	}

	private static UsageLimits getUsageLimits()
	{
		return GuiceResourceProvider.getUserLimits();
	}

	// The body carries the message plus a newline, and the analytics message carries it without
	// the newline.
	private Response tooManyRequestsResponse()
	{
		final String analyticsMessage = "Too many requests. Licensed limit: " + getUsageLimits().getAllowedConcurrentUsers();
		return responseWith( HTTP_STATUS_TOO_MANY_REQUESTS ).withEntity( analyticsMessage + "\n" ).withAnalyticsMessage( analyticsMessage ).build();
	}

	private Response quotaExceededResponseWithMessage( String message )
	{
		return responseWith( HTTP_STATUS_TOO_MANY_REQUESTS )
				.withEntity( message + "\n" )
				.withAnalyticsMessage( message )
				.build();
	}

	private Response quotaExceededResponse()
	{
		final String analyticsMessage = quotaExceededMessage();
		return responseWith( HTTP_STATUS_TOO_MANY_REQUESTS ).withEntity( analyticsMessage ).withAnalyticsMessage( analyticsMessage ).build();
	}

	// Hands the run to runExecutor and returns at once. A JsonProcessingException raised while
	// serializing the report for the callback is logged.
	private void runAsync( final TestRunner runner, final String executionID, final String callbackUrl )
	{
		runExecutor.submit( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					runAndReport( runner, executionID, callbackUrl );
				}
				catch( JsonProcessingException e )
				{
					logger.error( "Could not send response to callback endpoint", e );
				}
			}
		} );
	}

	TestCaseExecutionCounter getExecutionCounter()
	{
		return executionCounter;
	}

	// Runs the execution on the current thread and times it. Afterwards it logs the case and step
	// counts and deletes the execution's uploaded files. The finally block makes the log and the
	// deletion happen even when the run throws.
	private void runAndCountExecution( TestRunner runner, String executionID )
	{
		final StopWatch stopWatch = makeStopWatch();
		stopWatch.start();
		// The counters are keyed by the run context's own execution ID, not by the REST execution
		// ID, so this ID is read before the run starts.
		final String generatedExecutionId = runner.getRunContext().getExecutionId();
		try
		{
			// false requests a non-asynchronous start, so the call returns when the run has ended
			// and the counters read below are complete.
			runner.start( false );
		}
		finally
		{
			stopWatch.stop();

			final int caseCount = executionCounter.getCasesCounter( generatedExecutionId );
			final int stepCount = executionCounter.getStepsCounter( generatedExecutionId );

			logger.info( "Execution with ExecutionID {} executed {} test cases with {} test steps in {} ms", executionID, caseCount, stepCount,
					stopWatch.getTime() );
			FileAttachments.deleteFiles( executionID );
		}
	}

	// Distinguishes XML project runs from JSON recipe runs. dataType goes into the analytics
	// event, and logMessage is an SLF4J template whose {} slot takes the execution ID.
	private enum ExecutionType
	{
		PROJECT( "xml", "Starting Project execution with ExecutionID {}" ),
		RECIPE( "json", "Starting execution of JSON Test Recipe with ExecutionID {}" );

		private String dataType;
		private String logMessage;

		ExecutionType( String value, String log_message )
		{
			this.dataType = value;
			this.logMessage = log_message;
		}

		public String getDataType()
		{
			return dataType;
		}

		public String getLogMessage()
		{
			return logMessage;
		}
	}

	// State of a parked submission: its ID, its callback, the resolvers that know which file names
	// are still missing, and the files resolved so far. Subclasses fill fileResolvers in their
	// constructors and supply perform, which starts the real execution.
	abstract static class PendingExecution
	{
		final String executionId;
		final List<File> resolvedFiles = new ArrayList<>();
		final String callbackUrl;

		List<FileResolver> fileResolvers = new ArrayList<>();

		public PendingExecution( String executionId, String callbackUrl )
		{
			this.executionId = executionId;
			this.callbackUrl = callbackUrl;
		}

		/**
		 * Offers the uploaded file name to every resolver. A resolver that recognizes it records
		 * the file in resolvedFiles.
		 */
		public void resolveFile( String fileName )
		{
			for( FileResolver fileResolver : fileResolvers )
			{
				fileResolver.resolveFile( executionId, fileName, resolvedFiles );
			}
		}

		/**
		 * Combines the unresolved names from all resolvers. The set removes duplicates, so a file
		 * needed by two resolvers is asked for once.
		 */
		public Set<String> getUnresolvedFileNames()
		{
			Set<String> unresolvedFileName = new HashSet<>();
			for( FileResolver fileResolver : fileResolvers )
			{
				unresolvedFileName.addAll( fileResolver.getUnresolvedFileNames() );
			}
			return unresolvedFileName;
		}

		/**
		 * Wraps each unresolved name in an UnresolvedFileStruct for the pending report. The order
		 * follows the HashSet order.
		 */
		public List<UnresolvedFileStruct> getUnresolvedFileStructs()
		{
			List<UnresolvedFileStruct> unresolvedFileStructs = new ArrayList<>();
			for( String unresolvedFileName : getUnresolvedFileNames() )
			{
				unresolvedFileStructs.add( new UnresolvedFileStruct( unresolvedFileName ) );
			}
			return unresolvedFileStructs;
		}

		public abstract Response perform( boolean async ) throws IOException, ParseException;
	}

	// A non-static inner class, so perform can call executeRecipe on the enclosing resource.
	public class PendingRecipeExecution extends PendingExecution
	{
		final TestCaseStruct testCaseStruct;

		public PendingRecipeExecution( TestCaseStruct testCaseStruct, String executionID, String callbackUrl )
		{
			super( executionID, callbackUrl );
			this.testCaseStruct = testCaseStruct;

			// Recipe data-source files and client certificate files are the two kinds of file this
			// execution can wait for.
			fileResolvers.add( new JsonDataSourceResolver( testCaseStruct ) );
			fileResolvers.add( new ClientCertificateResolver( testCaseStruct ) );
		}

		@Override
		public Response perform( boolean async ) throws IOException, ParseException
		{
			return executeRecipe( testCaseStruct, executionId, async, resolvedFiles, callbackUrl );
		}
	}

	// Holds the loaded project and the requested names so that perform can build the runner again
	// after the uploads.
	private class PendingProjectExecution extends PendingExecution
	{
		private WsdlProjectPro project;
		private final String testSuiteName;
		private final String testCaseName;

		public PendingProjectExecution( WsdlProjectPro project, List<TestStep> unresolvedSteps, String testSuiteName, String testCaseName,
				String executionID, String callbackUrl )
		{
			super( executionID, callbackUrl );

			this.project = project;

			this.testSuiteName = testSuiteName;
			this.testCaseName = testCaseName;

			// Each resolver covers one kind of file: data-source files and attachments of the
			// unresolved steps, plus the project's keystores and client certificate.
			fileResolvers.add( new DataSourceResolver( unresolvedSteps ) );
			fileResolvers.add( new AttachmentResolver( unresolvedSteps ) );
			fileResolvers.add( new KeyStoreResolver( project ) );
			fileResolvers.add( new ClientCertificateResolver( project ) );
		}

		@Override
		public Response perform( boolean async ) throws IOException
		{
			// The runner is rebuilt from the stored project, which now refers to the uploaded
			// files. A null runner is passed on, and executeRunner answers it with 400.
			final TestRunner runner = createRunner( project, testSuiteName, testCaseName );

			if( runner != null )
			{
				runner.getRunContext().setProperty( "ExecutionID", executionId );
			}

			final int casesCount = countTestCases( project, testSuiteName, testCaseName );

			return executeRunner( runner, executionId, async, resolvedFiles, callbackUrl, ExecutionType.PROJECT, casesCount );
		}
	}

}
