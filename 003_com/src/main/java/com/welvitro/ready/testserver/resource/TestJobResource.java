/*
 * Exposes the REST endpoints under /v1/testjobs for submitting, listing, cancelling and inspecting
 * test executions, plus usage statistics and an admin purge. Each submission gets a fresh UUID as
 * its execution id; uploaded bodies or form parts are written to temp files named with that id,
 * turned into a project or recipe, and passed to ProjectExecutor or RecipeExecutor, which report
 * back through the shared Executions object. The report format comes from the Accept header, and
 * JUnit or Excel output is refused unless the request runs synchronously. The class is a
 * singleton, so its fields are shared by every request; form saves are synchronized and purges run
 * one at a time under a lock.
 */
package com.welvitro.ready.testserver.resource;

import com.codahale.metrics.annotation.Timed;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Files;
import com.welvitro.har.model.HarLogRoot;
import com.welvitro.ready.recipe.ParseException;
import com.welvitro.ready.recipe.teststeps.TestCaseStruct;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.analytics.SendAnalytics;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.license.LicenseCheck;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.model.CustomProperties;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.JobWaitStatistics;
import com.welvitro.ready.testserver.models.UsageStatistics;
import com.welvitro.ready.testserver.resource.execution.ExecutionParameters;
import com.welvitro.ready.testserver.resource.execution.Executions;
import com.welvitro.ready.testserver.resource.execution.ProjectExecutor;
import com.welvitro.ready.testserver.resource.execution.RecipeExecutor;
import com.welvitro.ready.testserver.resource.execution.ReportType;
import com.welvitro.ready.testserver.resource.execution.ResponseBuilder;
import com.welvitro.ready.testserver.resource.files.TempFiles;

import io.dropwizard.auth.Auth;
import io.dropwizard.jersey.params.DateTimeParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.NotAcceptableException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves all requests, so every field below is shared across concurrent calls.
 */
@Path( "/v1/testjobs" )
@Singleton
@PermitAll
@LicenseCheck
public class TestJobResource
{
	/**
	 * These custom media types are listed in the Produces and Consumes annotations; the JUnit and
	 * Excel types also decide the report type picked by resolveReportType.
	 */
	private static final String JUNIT_CONTENT_TYPE = "application/junit+xml";

	private static final String ZIP_CONTENT_TYPE = "application/zip";

	private static final String EXCEL_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

	/**
	 * Used by parseFetchCount whenever the fetch parameter is blank or is not a plain decimal
	 * number that fits in an int.
	 */
	private static final int DEFAULT_FETCH_COUNT = 100;

	static Logger logger = LoggerFactory.getLogger( TestJobResource.class );

	/**
	 * Reads uploaded custom property files and writes the HAR log for the transactions endpoint;
	 * the public constructor sets it to leave out null fields.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

	private final TestCaseExecutionCounter executionCounter;

	private final ProjectFileExtractor projectFileExtractor;

	private MessageExchangeReader messageExchangeReader;

	private ProjectExecutor projectExecutor;

	private RecipeExecutor recipeExecutor;

	private final Executions executions;
	private ExecutionsStorageDBI executionsStorage;

	/**
	 * Makes concurrent calls to deleteTestJobs on this singleton run one after another.
	 */
	private final Lock purgeLock = new ReentrantLock();

	/**
	 * Order matters: Executions must exist before ProjectExecutor, and RecipeExecutor wraps that
	 * ProjectExecutor, so all submissions end up in the same Executions bookkeeping.
	 */
	public TestJobResource()
	{
		executionsStorage = GuiceResourceProvider.getExecutionsStorageDBI();
		AuditStorageDBI auditStorageDBI = GuiceResourceProvider.getAuditStorageDBI();
		executionCounter = new TestCaseExecutionCounter();
		executions = new Executions( executionCounter, executionsStorage, auditStorageDBI, GuiceResourceProvider.getUserLimits() );
		messageExchangeReader = GuiceResourceProvider.getMessageExchangeReader();
		objectMapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );
		projectExecutor = new ProjectExecutor( executions );
		recipeExecutor = new RecipeExecutor( projectExecutor );
		projectFileExtractor = new ProjectFileExtractor();
	}

	/**
	 * Takes the executor and storages from the caller instead of GuiceResourceProvider. User
	 * limits and the message exchange reader still come from GuiceResourceProvider.
	 */
	TestJobResource( ThreadPoolExecutor executorService, ExecutionsStorageDBI executionsStorageDBI, AuditStorageDBI auditStorageDBI )
	{
		executionsStorage = executionsStorageDBI;
		messageExchangeReader = GuiceResourceProvider.getMessageExchangeReader();
		executionCounter = new TestCaseExecutionCounter();
		executions = new Executions( executionCounter, executionsStorageDBI, auditStorageDBI, GuiceResourceProvider.getUserLimits() );
		// This ProjectExecutor runs jobs on the given thread pool rather than one it builds
		// itself.
		projectExecutor = new ProjectExecutor( executorService, executions );
		recipeExecutor = new RecipeExecutor( projectExecutor );
		projectFileExtractor = new ProjectFileExtractor();
	}

	/**
	 * The execution id is made before logging so the log line and the job share it.
	 * resolveReportType runs before the recipe executes, so Accept asking for JUnit or Excel with
	 * the default async=true fails with 406 before any work starts.
	 */
	@SuppressWarnings( "JavaDoc" )
	@Path( "recipe" )
	@POST
	@Consumes( MediaType.APPLICATION_JSON )
	@Produces( { MediaType.APPLICATION_JSON, JUNIT_CONTENT_TYPE, EXCEL_CONTENT_TYPE} )
	@Timed( name = "POST: /testjobs/recipe" )
	@SendAnalytics( AnalyticsAction.RECIPE_REQUEST )
	public Response postRecipeExecution(
		@Auth UserDAO user, @NotNull TestCaseStruct testRecipe, @DefaultValue( "true" ) @QueryParam( "async" ) boolean async,
		@QueryParam( "callback" ) String callbackUrl, @Context HttpServletRequest request ) throws IOException, ParseException
	{
		final String executionId = makeTestJobId();
		logger.info( "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", user.getName(), request.getRemoteAddr(), executionId );
		return recipeExecutor.executeTestRecipe( testRecipe, executionId, async, callbackUrl, user, resolveReportType( request, async ), request.getRemoteAddr() );
	}

	/**
	 * Every form field, the recipe part included, is written to a temp file keyed by the execution
	 * id before the recipe is executed; a bad file name in any part aborts with 400.
	 */
	@SuppressWarnings( "JavaDoc" )
	@Path( "recipe" )
	@POST
	@Consumes( MediaType.MULTIPART_FORM_DATA )
	@Produces( { MediaType.APPLICATION_JSON, JUNIT_CONTENT_TYPE, EXCEL_CONTENT_TYPE} )
	@Timed( name = "POST: /testjobs/recipe" )
	@SendAnalytics( AnalyticsAction.RECIPE_REQUEST )
	public Response postRecipeExecution(
		@Auth UserDAO user, @NotNull @FormDataParam( "recipe" ) TestCaseStruct testRecipe, FormDataMultiPart formDataMultiPart,
		@DefaultValue( "true" ) @QueryParam( "async" ) boolean async, @QueryParam( "callback" ) String callbackUrl,
		@Context HttpServletRequest request ) throws IOException, ParseException
	{
		final String executionId = makeTestJobId();
		saveFormParts( formDataMultiPart, executionId );
		logger.info( "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", user.getName(), request.getRemoteAddr(), executionId );
		return recipeExecutor.executeTestRecipe( testRecipe, executionId, async, callbackUrl, user, resolveReportType( request, async ), request.getRemoteAddr() );
	}

	/**
	 * The content type picks the path; "xml" is tested first, so a type naming both goes the XML
	 * way. If neither word appears, project stays null and the request ends with 400. For XML,
	 * size is the saved file length; for zip it is the number of upload bytes the extractor read.
	 */
	@SuppressWarnings( "JavaDoc" )
	@POST
	@Consumes( {MediaType.APPLICATION_XML, ZIP_CONTENT_TYPE} )
	@Produces( { MediaType.APPLICATION_JSON, JUNIT_CONTENT_TYPE, EXCEL_CONTENT_TYPE} )
	@Timed( name = "POST: /testjobs" )
	@SendAnalytics( value = AnalyticsAction.XML_PROJECT_REQUEST, propertyOverride = "false" )
	public Response postProjectTestjob(
		@NotNull InputStream projectStream, @Valid @BeanParam ExecutionParameters executionParameters,
		@Context HttpServletRequest request ) throws IOException
	{
		String executionId = makeTestJobId();
		WsdlProjectPro project = null;
		long size = 0;
		if( StringUtils.containsIgnoreCase( request.getContentType(), "xml" ) )
		{
			File projectFile = new File( TempFiles.createFileName( executionId, "project.xml" ) );
			FileUtils.copyInputStreamToFile( new BufferedInputStream( projectStream ), projectFile );
			size = projectFile.length();
			project = ProjectExecutor.createProject( projectFile, executionParameters.getProjectPassword() );
		}
		else if( StringUtils.containsIgnoreCase( request.getContentType(), "zip" ) )
		{
			// The counting wrapper records how many bytes extractProject pulls from the upload,
			// which is reported as the job size.
			CountingInputStream cis = new CountingInputStream( new BufferedInputStream( projectStream ) );
			File extractedProjectFile = projectFileExtractor.extractProject( cis, executionId );
			size = cis.getByteCount();
			project = ProjectExecutor.createProject( extractedProjectFile, executionParameters.getProjectPassword() );
		}
		if( project == null )
			throw new BadRequestException( "Couldn't read project file." );
		executionParameters.withReportType( resolveReportType( request, executionParameters.isAsync() ) );
		return projectExecutor.executeProject( executionParameters, size, project, executionId, request.getRemoteAddr(), null );
	}

	/**
	 * Each saved part is classified by file name: ".xml" and ".zip" parts build the project, any
	 * other part is read as a JSON list of custom properties. A later matching part replaces an
	 * earlier one, so with two project files the last in getFields order wins. Size is set
	 * whenever project is set, so -1 never reaches executeProject.
	 */
	@SuppressWarnings( "JavaDoc" )
	@POST
	@Consumes( MediaType.MULTIPART_FORM_DATA )
	@Produces( { MediaType.APPLICATION_JSON, JUNIT_CONTENT_TYPE, EXCEL_CONTENT_TYPE} )
	@Timed( name = "POST: /testjobs" )
	@SendAnalytics( value = AnalyticsAction.XML_PROJECT_REQUEST, propertyOverride = "true" )
	public Response postProjectTestjob(
		FormDataMultiPart formDataMultiPart, @Valid @BeanParam ExecutionParameters executionParameters,
		@Context HttpServletRequest request ) throws IOException
	{
		final String executionId = makeTestJobId();
		List<File> savedFormFiles = saveFormParts( formDataMultiPart, executionId );
		WsdlProjectPro project = null;
		List<CustomProperties> properties = null;
		long size = -1;
		for( File formFile : savedFormFiles )
		{
			if( formFile.getName().endsWith( ".xml" ) )
			{
				project = ProjectExecutor.createProject( formFile, executionParameters.getProjectPassword() );
				size = formFile.length();
			}
			else if( formFile.getName().endsWith( ".zip" ) )
			{
				// The zip was already saved to disk by saveFormParts, so it is reopened from that
				// file for extraction.
				CountingInputStream cis = new CountingInputStream( new BufferedInputStream( new FileInputStream( formFile ) ) );
				File extractedProjectFile = projectFileExtractor.extractProject( cis, executionId );
				size = cis.getByteCount();
				project = ProjectExecutor.createProject( extractedProjectFile, executionParameters.getProjectPassword() );
			}
			else
			{
				// An unreadable or non-JSON part yields an empty list rather than an error.
				properties = readCustomProperties( formFile );
			}
		}
		if( project == null )
			throw new BadRequestException( "Couldn't read project file." );
		executionParameters.withReportType( resolveReportType( request, executionParameters.isAsync() ) );
		return projectExecutor.executeProject( executionParameters, size, project, executionId, request.getRemoteAddr(), properties );
	}

	@GET
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /testjobs" )
	@SendAnalytics( AnalyticsAction.TESTJOB_LIST_REQUEST )
	public Response getTestjobs(
		@Auth UserDAO user, @QueryParam( "fetch" ) String fetchCount )
	{
		// Blank fetch gives 100 rows, "ALL" gives every row; see parseFetchCount.
		int count = parseFetchCount( fetchCount );
		List<?> reports = executions.createExecutionsReport( user, count );
		return Response.ok().entity( reports ).build();
	}

	@DELETE
	@Path( "{testjobId}" )
	@Timed( name = "DELETE: /testjobs/{testjobId}" )
	@SendAnalytics( AnalyticsAction.TESTJOB_CANCELED_REQUEST )
	public Response cancelTestjob( @PathParam( "testjobId" ) String testJobId, @Auth UserDAO userDAO )
	{
		logger.info( "Cancel execution received for testjobId {}", testJobId );
		// Cancel is allowed only when Executions confirms this user for an unfinished execution;
		// otherwise the caller gets 403.
		boolean canDelete = executions.verifyUserForUnfinishedExecutions( testJobId, userDAO );
		if( canDelete )
		{
			return executions.cancelExecution( testJobId, userDAO.getName() );
		}
		throw new ForbiddenException( "Unauthorized to DELETE the testjob" );
	}

	@GET
	@Path( "{testjobId}/report" )
	@Produces( { MediaType.APPLICATION_JSON, JUNIT_CONTENT_TYPE, EXCEL_CONTENT_TYPE} )
	@Timed( name = "GET: /testjobs/{testjobId}/report" )
	public Response getExecutionReport( @Auth UserDAO user, @PathParam( "testjobId" ) String testJobId, @Context HttpServletRequest request ) throws IOException
	{
		logger.debug( "Status requested for testjob with testjobId {}", testJobId );
		boolean isOwner = executions.verifyUser( testJobId, user );
		if( isOwner )
		{
			// Passing async=false means JUnit and Excel reports are always allowed here, since the
			// job has already been submitted.
			return executions.createExecutionReport( testJobId, resolveReportType( request, false ) );
		}
		throw new ForbiddenException( "This execution does not belong to provided user" );
	}

	@GET
	@Path( "{testjobId}/transactions/{transactionId}" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /testjobs/{testjobId}/transactions/{transactionId}" )
	@SendAnalytics( AnalyticsAction.MESSAGE_EXCHANGE_REQUEST )
	public Response getTransaction( @PathParam( "testjobId" ) String testJobId, @PathParam( "transactionId" ) String transactionId, @Auth UserDAO user )
	{
		// When the check fails, for whatever reason, the caller gets the running-execution
		// response instead of the stored transaction data.
		if( executions.verifyFinishedAndValidUser( testJobId, user ) )
		{
			String message = executionsStorage.getTransactionData( testJobId, transactionId );
			return ResponseBuilder.responseWith( Response.Status.OK.getStatusCode() ).withContent( message ).build();
		}
		else
		{
			return executions.createRunningExecutionResponse( testJobId );
		}
	}

	@GET
	@Path( "{testjobId}/transactions" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /testjobId/{testjobId}/transactions" )
	@SendAnalytics( AnalyticsAction.MESSAGE_EXCHANGE_REQUEST )
	public Response getTransactions( @Auth UserDAO user, @PathParam( "testjobId" ) String testJobId, @Context HttpServletRequest request ) throws IOException
	{
		if( executions.verifyFinishedAndValidUser( testJobId, user ) )
		{
			// The HAR log is serialized with the shared mapper, so null fields are omitted when
			// the public constructor built this instance.
			HarLogRoot harLogRoot = messageExchangeReader.getMessageExchanges( testJobId );
			return ResponseBuilder.responseWith( Response.Status.OK.getStatusCode() ).withContent( objectMapper.writeValueAsString( harLogRoot ) ).build();
		}
		else
		{
			return executions.createRunningExecutionResponse( testJobId );
		}
	}

	@GET
	@Path( "/stats/current" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /stats/current" )
	@SendAnalytics( AnalyticsAction.USAGE_STATISTICS )
	public Response getUsageStatistics( @Auth UserDAO user, @Context HttpServletRequest request )
	{
		UsageStatistics usageStatistics = executions.getUsageStatistics();
		return Response.ok().entity( usageStatistics ).build();
	}

	@GET
	@Path( "/stats/peak" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /stats/peak" )
	@SendAnalytics( AnalyticsAction.USAGE_STATISTICS )
	public Response getPeakUsageStatistics(
		@Auth UserDAO user,
		@QueryParam( "from" ) DateTimeParam from,
		@QueryParam( "to" ) DateTimeParam to,
		@Context HttpServletRequest request )
	{
		// Each bound defaults separately: with neither given the window is the last 24 hours; with
		// only from given it runs from that time to now.
		OffsetDateTime dateTimeFrom = from == null ? OffsetDateTime.now().minusHours( 24 ) : toOffsetDateTime( from.get() );
		OffsetDateTime dateTimeTo = to == null ? OffsetDateTime.now() : toOffsetDateTime( to.get() );
		List<?> peakUsageStatistics = executions.getPeakUsageStatistics( dateTimeFrom, dateTimeTo );
		return Response.ok().entity( peakUsageStatistics ).build();
	}

	@GET
	@Path( "/stats/count" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /stats/count" )
	@SendAnalytics( AnalyticsAction.USAGE_STATISTICS )
	public Response getRunningStatistics(
		@Auth UserDAO user,
		@QueryParam( "from" ) DateTimeParam from,
		@QueryParam( "to" ) DateTimeParam to,
		@Context HttpServletRequest request )
	{
		// Same defaulting as the peak endpoint: missing from means 24 hours ago, missing to means
		// now.
		OffsetDateTime dateTimeFrom = from == null ? OffsetDateTime.now().minusHours( 24 ) : toOffsetDateTime( from.get() );
		OffsetDateTime dateTimeTo = to == null ? OffsetDateTime.now() : toOffsetDateTime( to.get() );
		List<?> jobCountStatistics = executions.getJobCountStatistics( dateTimeFrom, dateTimeTo );
		return Response.ok().entity( jobCountStatistics ).build();
	}

	@GET
	@Path( "/stats/wait" )
	@Produces( MediaType.APPLICATION_JSON )
	@Timed( name = "GET: /stats/wait" )
	@SendAnalytics( AnalyticsAction.USAGE_STATISTICS )
	public Response getWaitStatistics(
		@Auth UserDAO user,
		@QueryParam( "from" ) DateTimeParam from,
		@QueryParam( "to" ) DateTimeParam to,
		@Context HttpServletRequest request )
	{
		// Same defaulting as the peak endpoint: missing from means 24 hours ago, missing to means
		// now.
		OffsetDateTime dateTimeFrom = from == null ? OffsetDateTime.now().minusHours( 24 ) : toOffsetDateTime( from.get() );
		OffsetDateTime dateTimeTo = to == null ? OffsetDateTime.now() : toOffsetDateTime( to.get() );
		JobWaitStatistics jobWaitStatistics = executions.getJobWaitStatistics( dateTimeFrom, dateTimeTo );
		return Response.ok().entity( jobWaitStatistics ).build();
	}

	@DELETE
	@Produces( MediaType.APPLICATION_JSON )
	@RolesAllowed( "ADMIN" )
	@Timed( name = "DELETE: /testjobs" )
	@SendAnalytics( AnalyticsAction.DATABASE_PURGE_REQUEST )
	public Response deleteTestJobs( @Auth UserDAO userDAO, @QueryParam( "before" ) DateTimeParam before )
	{
		// Locking before try and unlocking in finally releases the lock even when the storage
		// delete throws.
		purgeLock.lock();
		try
		{
			// The number of deleted jobs is returned as the response body.
			int numberOfDeleteTestjobs = executionsStorage.deleteTestJobs( userDAO, before );
			return Response.ok().entity( numberOfDeleteTestjobs ).build();
		}
		finally
		{
			purgeLock.unlock();
		}
	}

	/**
	 * Reads the Accept header; a JUnit or Excel request that is also async is rejected with 406,
	 * since such reports are only made for synchronous runs. A null header is passed straight to
	 * getReportTypeFromRequestHeader.
	 */
	private static ReportType resolveReportType( @Context HttpServletRequest request, boolean async )
	{
		String contentType = request.getHeader( "Accept" );
		if( isJunitOrExcel( contentType ) && async )
			throw new NotAcceptableException( "Unable to generate report for async request. Add query parameter async=false and retry." );
		return ReportType.getReportTypeFromRequestHeader( contentType );
	}

	/**
	 * A null Accept header counts as neither type, so the async check above cannot fail for it.
	 */
	private static boolean isJunitOrExcel( String contentType )
	{
		return ( contentType != null ) && ( ReportType.JUNIT.equals( ReportType.getReportTypeFromRequestHeader( contentType ) ) ||
			ReportType.EXCEL.equals( ReportType.getReportTypeFromRequestHeader( contentType ) ) );
	}

	/**
	 * Saves every body part of every field, so a field repeated three times yields three files;
	 * list order follows the iteration order of getFields.
	 */
	private List<File> saveFormParts( FormDataMultiPart multiPart, String testJobId ) throws IOException
	{
		List<File> savedFiles = new ArrayList<>();
		for( List<FormDataBodyPart> dataBodyParts : multiPart.getFields().values() )
			for( FormDataBodyPart bodyPart : dataBodyParts )
				savedFiles.add( saveFormPart( bodyPart, testJobId ) );
		return savedFiles;
	}

	/**
	 * Random UUID strings make ids that won't clash across jobs; the method is protected, so a
	 * subclass can supply fixed ids.
	 */
	protected String makeTestJobId()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Plain form fields have no file name, so the field name is used instead; a recipe field named
	 * "recipe" is saved as a file called "recipe". Being synchronized on the resource, saves from
	 * concurrent requests run one at a time.
	 */
	private synchronized File saveFormPart( FormDataBodyPart bodyPart, String testJobId ) throws IOException
	{
		FormDataContentDisposition contentDisposition = ( FormDataContentDisposition )bodyPart.getContentDisposition();
		String fileName = contentDisposition.getFileName();
		if( fileName == null )
			fileName = contentDisposition.getName();
		// The name is cut to its last path segment before it is joined to the job's temp location.
		File file = new File( TempFiles.createFileName( testJobId, toBaseFileName( fileName ) ) );
		try( InputStream stream = bodyPart.getValueAs( InputStream.class ) )
		{
			FileUtils.copyInputStreamToFile( stream, file );
		}
		return file;
	}

	/**
	 * FilenameUtils.getName drops any directory part, so "../x/project.xml" becomes "project.xml"
	 * and "dir/" becomes empty. An empty name, ".", or ".." is rejected with 400.
	 */
	private static String toBaseFileName( String fileName )
	{
		String baseName = FilenameUtils.getName( fileName );
		if( StringUtils.isEmpty( baseName ) || ".".equals( baseName ) || "..".equals( baseName ) )
			throw new BadRequestException( "Invalid file name." );
		return baseName;
	}

	/**
	 * Reads the whole file as UTF-8 and parses it as a JSON array of CustomProperties. Jackson's
	 * parse errors extend IOException, so bad JSON and read failures both return an empty,
	 * immutable list.
	 */
	private List<CustomProperties> readCustomProperties( File propertiesFile )
	{
		try
		{
			String propertiesAsString = Files.asCharSource( propertiesFile, StandardCharsets.UTF_8 ).read();
			return objectMapper.readValue( propertiesAsString, new TypeReference<List<CustomProperties>>()
			{
			} );
		}
		catch( IOException e )
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Keeps the same instant and the same zone by id, so 12:00 at +02:00 stays 12:00 at +02:00
	 * rather than moving to the server zone.
	 */
	private OffsetDateTime toOffsetDateTime( DateTime from )
	{
		return OffsetDateTime.ofInstant( Instant.ofEpochMilli( from.getMillis() ), ZoneId.of( from.getZone().getID() ) );
	}

	/**
	 * Trace: null or "  " gives 100; "all" in any case gives Integer.MAX_VALUE; "25" gives 25 and
	 * "0" gives 0; "-5" and "10x" fail isNumeric and give 100; "99999999999" passes isNumeric but
	 * overflows int, so parseInt throws and the result is 100.
	 */
	private int parseFetchCount( String fetchCount )
	{
		if( StringUtils.isBlank( fetchCount ) )
		{
			return DEFAULT_FETCH_COUNT;
		}
		if( "ALL".equalsIgnoreCase( fetchCount ) )
		{
			return Integer.MAX_VALUE;
		}
		if( StringUtils.isNumeric( fetchCount ) )
		{
			try
			{
				return Integer.parseInt( fetchCount );
			}
			catch( NumberFormatException e )
			{
				return DEFAULT_FETCH_COUNT;
			}
		}
		return DEFAULT_FETCH_COUNT;
	}
}
