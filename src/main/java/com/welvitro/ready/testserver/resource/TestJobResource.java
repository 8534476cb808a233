/*
 * Exposes the REST endpoints under /v1/testjobs for submitting and managing test jobs. Uploads are
 * recipes (JSON or multipart) or projects (XML, zip or multipart). Each submission gets a random
 * UUID job id, and uploaded content is written to temp files keyed by that id. The loaded recipe
 * or project is then handed to RecipeExecutor or ProjectExecutor, which run it through the shared
 * Executions tracker. The query, cancel, priority, report, transaction, statistics and purge
 * endpoints mostly delegate to Executions and ExecutionsStorageDBI. Report format comes from the
 * Accept header, and report formats are refused for asynchronous runs.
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
import com.welvitro.ready.testserver.ReportCreator;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.analytics.SendAnalytics;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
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
import com.welvitro.ready.testserver.resource.execution.ProjectFactory;
import com.welvitro.ready.testserver.resource.execution.RecipeExecutor;
import com.welvitro.ready.testserver.resource.execution.ReportType;
import com.welvitro.ready.testserver.resource.execution.ResponseBuilder;
import com.welvitro.ready.testserver.resource.execution.StatsCollector;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.util.LogUtil;
import com.welvitro.ready.testserver.util.Reports;

import io.dropwizard.auth.Auth;
import io.dropwizard.jersey.params.AbstractParam;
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
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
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
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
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
 * As a singleton, one instance serves every request, so its fields (mapper, lock, executors) are
 * shared across concurrent calls.
 */
@Path( "/v1/testjobs" )
@Singleton
@PermitAll
@LicenseCheck
public class TestJobResource
{
    private static final String JUNIT_MEDIA_TYPE = "application/junit+xml";

    private static final String ZIP_MEDIA_TYPE = "application/zip";

    private static final String EXCEL_MEDIA_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private static final String PDF_MEDIA_TYPE = "application/pdf";

    /**
     * Fallback used by parseJobCount whenever the fetch parameter is blank, non-numeric or too
     * large for an int.
     */
    private static final int DEFAULT_JOB_COUNT = 100;

    static Logger LOG = LoggerFactory.getLogger( TestJobResource.class );

    /**
     * Shared by getTransactions for serialising message exchanges and by readCustomProperties for
     * parsing uploads; the constructor configures it to omit null fields before any request can
     * use it.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private final ProjectFileExtractor projectFileExtractor;
    private final MessageExchangeReader messageExchangeReader;

    private final ProjectExecutor projectExecutor;
    private final RecipeExecutor recipeExecutor;
    private final Executions executions;
    private final ExecutionsStorageDBI executionsStorage;

    /**
     * Serialises database purges within this instance so two deleteTestJobs calls never run at the
     * same time.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Builds the execution chain: Executions wraps storage, audit, limits and stats,
     * ProjectExecutor runs on top of Executions, and RecipeExecutor runs on top of
     * ProjectExecutor, so recipes and projects share one execution path and one set of limits.
     */
    @Inject
    public TestJobResource( ExecutionsStorageDBI executionsStorage, AuditStorageDBI auditStorage, MessageExchangeReader messageExchangeReader, UsageLimits limits, StatsCollector statsCollector, ReportCreator reportCreator, TestServerConfiguration configuration )
    {
        this.executionsStorage = executionsStorage;
        this.messageExchangeReader = messageExchangeReader;
        this.executions = new Executions(executionsStorage, auditStorage, limits, statsCollector);

        projectExecutor = new ProjectExecutor( executions, limits, statsCollector, reportCreator, configuration );
        recipeExecutor = new RecipeExecutor( projectExecutor );
        projectFileExtractor = new ProjectFileExtractor();

        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Reports.removeUnwantedSubReportTypes();
    }

    /**
     * JSON recipe submission. async defaults to true, so an Accept header asking for JUnit, Excel
     * or PDF without async=false makes getReportType throw 406 before the recipe is executed.
     */
    @POST
    @Path( "recipe" )
    @Consumes( MediaType.APPLICATION_JSON )
    @Produces( { MediaType.APPLICATION_JSON, JUNIT_MEDIA_TYPE, EXCEL_MEDIA_TYPE, PDF_MEDIA_TYPE } )
    @Timed( name = "POST: /testjobs/recipe" )
    @SendAnalytics( value = AnalyticsAction.RECIPE_REQUEST )
    public Response postRecipeExecution( @Auth UserDAO user, @NotNull TestCaseStruct testCase, @DefaultValue( "true" ) @QueryParam( "async" ) boolean async,
        @QueryParam( "callback" ) String callbackUrl, @Context HttpServletRequest request ) throws IOException, ParseException
    {
        String testJobId = makeTestJobId();

        // User name and remote address are sanitised before logging; the job id is created first
        // so this log line can be matched to the execution.
        LOG.info( "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", LogUtil.sanitize(user.getName()), LogUtil.sanitize(request.getRemoteAddr()), testJobId );

        return recipeExecutor.executeTestRecipe( testCase, testJobId, async, callbackUrl, user, getReportType( request, async ), request.getRemoteAddr() );
    }

    /**
     * Multipart recipe submission: the "recipe" field is bound to the test case, and every part of
     * the form is written to temp files under the new job id before the recipe executes.
     */
    @POST
    @Path( "recipe" )
    @Consumes( MediaType.MULTIPART_FORM_DATA )
    @Produces( { MediaType.APPLICATION_JSON, JUNIT_MEDIA_TYPE, EXCEL_MEDIA_TYPE, PDF_MEDIA_TYPE } )
    @Timed( name = "POST: /testjobs/recipe" )
    @SendAnalytics( value = AnalyticsAction.RECIPE_REQUEST )
    public Response postRecipeExecution( @Auth UserDAO user, @NotNull @FormDataParam( "recipe" ) TestCaseStruct testCase,
        FormDataMultiPart form, @DefaultValue( "true" ) @QueryParam( "async" ) boolean async, @QueryParam( "callback" ) String callbackUrl,
        @Context HttpServletRequest request ) throws IOException, ParseException
    {
        String testJobId = makeTestJobId();

        // Saving happens before execution so the files exist under the job id when the executor
        // starts; invalid part names fail the request here with 400.
        saveFormParts( form, testJobId );

        LOG.info( "JSON Test Recipe posted by user {} from remote host {}, ExecutionID = {}", LogUtil.sanitize(user.getName()), LogUtil.sanitize(request.getRemoteAddr()), testJobId );

        return recipeExecutor.executeTestRecipe( testCase, testJobId, async, callbackUrl, user, getReportType( request, async ), request.getRemoteAddr() );
    }

    /**
     * Raw project upload. The Content-Type is matched by substring, ignoring case, with "xml"
     * tested first, so a type containing both words takes the XML branch; a type matching neither
     * leaves the project null and ends in 400.
     */
    @POST
    @Consumes( { MediaType.APPLICATION_XML, ZIP_MEDIA_TYPE } )
    @Produces( { MediaType.APPLICATION_JSON, JUNIT_MEDIA_TYPE, EXCEL_MEDIA_TYPE, PDF_MEDIA_TYPE } )
    @Timed( name = "POST: /testjobs" )
    @SendAnalytics( value = AnalyticsAction.XML_PROJECT_REQUEST, propertyOverride = "false" )
    public Response postProjectTestjob( @Auth UserDAO user, @NotNull InputStream xmlInputStream,
        @BeanParam @Valid ExecutionParameters execParam, @Context HttpServletRequest request ) throws IOException
    {
        // The user must be attached before the permission check, because checkPriorityPermission
        // reads the admin flag from execParam.
        execParam.withUser( user );
        checkPriorityPermission( execParam );
        String testJobId = makeTestJobId();

        WsdlProjectPro project = null;
        long contentLength = 0;

        if( StringUtils.containsIgnoreCase( request.getContentType(), "xml" ) )
        {
            // The body is stored as project.xml under the job id, and its size on disk becomes the
            // content length reported to the executor.
            File projectFile = new File( TempFiles.createFileName( testJobId, "project.xml" ) );
            FileUtils.copyInputStreamToFile( new BufferedInputStream(xmlInputStream), projectFile );
            contentLength = projectFile.length();

            project = ProjectFactory.createProject( projectFile, execParam.getProjectPassword() );
        }
        else if( StringUtils.containsIgnoreCase( request.getContentType(), "zip" ) )
        {
            // The counting stream records how many bytes the extractor actually pulled from the
            // upload, which is used as the content length for zip submissions.
            final CountingInputStream cin = new CountingInputStream(new BufferedInputStream( xmlInputStream ));
            File projectFile = projectFileExtractor.extractProject( cin, testJobId );
            contentLength = cin.getByteCount();

            project = ProjectFactory.createProject( projectFile, execParam.getProjectPassword() );
        }

        // Reached when the content type matched neither branch or ProjectFactory returned no
        // project.
        if( project == null )
        {
            throw new BadRequestException( "Couldn't read project file." );
        }

        // The report type is resolved only after the project is loaded, so an async request that
        // asks for a report format is refused with 406 after its upload has already been written
        // to disk.
        execParam.withReportType( getReportType( request, execParam.isAsync() ) );
        return projectExecutor.executeProject( execParam, contentLength, project, testJobId, request.getRemoteAddr(), null );
    }

    /**
     * Multipart project upload. Parts are handled in the order saveFormParts returns them: the
     * last .xml or .zip part supplies the project and content length, and the last other part is
     * parsed as custom properties. For example, parts project.xml and data.json give a project
     * from project.xml, its file size as length, and properties from data.json.
     */
    @POST
    @Consumes( MediaType.MULTIPART_FORM_DATA )
    @Produces( { MediaType.APPLICATION_JSON, JUNIT_MEDIA_TYPE, EXCEL_MEDIA_TYPE, PDF_MEDIA_TYPE } )
    @Timed( name = "POST: /testjobs" )
    @SendAnalytics( value = AnalyticsAction.XML_PROJECT_REQUEST, propertyOverride = "true" )
    public Response postProjectTestjob( @Auth UserDAO user, FormDataMultiPart form,
        @BeanParam @Valid ExecutionParameters execParam, @Context HttpServletRequest request ) throws IOException
    {
        execParam.withUser( user );
        checkPriorityPermission( execParam );
        String testJobId = makeTestJobId();

        List<File> files = saveFormParts( form, testJobId );

        WsdlProjectPro project = null;
        List<CustomProperties> customData = null;
        // -1 stays only if no .xml or .zip part was seen, and in that case the null project is
        // rejected below.
        long contentLength = -1;

        for( File file : files )
        {
            if( file.getName().endsWith( ".xml" ) )
            {
                project = ProjectFactory.createProject( file, execParam.getProjectPassword() );
                contentLength = file.length();
            }
            else if( file.getName().endsWith( ".zip" ) )
            {
                final CountingInputStream cin = new CountingInputStream(new BufferedInputStream( new FileInputStream( file )));
                File projectFile = projectFileExtractor.extractProject( cin, testJobId );
                contentLength = cin.getByteCount();

                project = ProjectFactory.createProject( projectFile, execParam.getProjectPassword() );
            }
            else
            {
                // Any part whose name is not .xml or .zip, including plain form fields saved under
                // their field name, is treated as a custom properties file; unreadable content
                // yields an empty list rather than an error.
                customData = readCustomProperties( file );
            }
        }

        if( project == null )
        {
            throw new BadRequestException( "Couldn't read project file." );
        }

        execParam.withReportType( getReportType( request, execParam.isAsync() ) );
        return projectExecutor.executeProject( execParam, contentLength, project, testJobId, request.getRemoteAddr(), customData );
    }

    /**
     * Non-priority jobs always pass. For priority jobs the boxed admin flag is compared with
     * Boolean.TRUE, so a null flag counts as non-admin and gets 403.
     */
    private void checkPriorityPermission( ExecutionParameters execParam )
    {
        if( execParam.isPriorityJob() && ! Boolean.TRUE.equals(execParam.getUser().isAdmin()) )
        {
            throw new ForbiddenException( "Only administrators can submit priority jobs" );
        }
    }

    /**
     * Lists executions for the user; fetch accepts a number or "ALL" and otherwise falls back to
     * DEFAULT_JOB_COUNT via parseJobCount.
     */
    @GET
    @Produces( { MediaType.APPLICATION_JSON } )
    @Timed( name = "GET: /testjobs" )
    @SendAnalytics( value = AnalyticsAction.TESTJOB_LIST_REQUEST )
    public Response getTestjobs( @Auth UserDAO user, @QueryParam( "fetch" ) String fetchValue )
    {
        int fetchedJobs = parseJobCount( fetchValue );

        List<?> executions = this.executions.createExecutionsReport( user, fetchedJobs );

        return Response.ok().entity( executions ).build();
    }

    /**
     * Cancellation is allowed only when Executions confirms the user may act on this unfinished
     * job; otherwise the request gets 403.
     */
    @DELETE
    @Path( "{testjobId}" )
    @Timed( name = "DELETE: /testjobs/{testjobId}" )
    @SendAnalytics( value = AnalyticsAction.TESTJOB_CANCELED_REQUEST )
    public Response cancelTestjob( @PathParam( "testjobId" ) String testjobId, @Auth UserDAO user )
    {
        LOG.info( "Cancel execution received for testjobId {}", LogUtil.sanitize(testjobId) );

        if( executions.verifyUserForUnfinishedExecutions( testjobId, user ) )
        {
            return executions.cancelExecution( testjobId, user.getName() );
        }
        else
        {
            throw new ForbiddenException( "Unauthorized to DELETE the testjob" );
        }
    }

    /**
     * The permission check comes before the parameter check, so a caller without rights gets 403
     * even when priorityJob is missing. The isInfoEnabled guard skips building the sanitised
     * strings when info logging is off.
     */
    @PUT
    @Path( "{testjobId}/priority" )
    @Timed( name = "PUT: /testjobs/{testjobId}/priority" )
    @SendAnalytics( value = AnalyticsAction.TESTJOB_PRIORITY_CHANGE_REQUEST )
    public Response updateTestjobPriority( @PathParam( "testjobId" ) String testJobId, @QueryParam( "priorityJob" ) Boolean priorityJob, @Auth UserDAO user )
    {
        if (LOG.isInfoEnabled()) {
            LOG.info( "Update priorityJob to {} received for testjob with testjobId {}", LogUtil.sanitize(String.valueOf(priorityJob)), LogUtil.sanitize(testJobId) );
        }

        if( executions.verifyUserForPriorityChange( user ) )
        {
            // updatePriority takes a plain boolean, so a missing parameter is refused here.
            if( priorityJob == null )
            {
                throw new BadRequestException( "Missing query parameter priorityJob" );
            }
            return projectExecutor.updatePriority( testJobId, priorityJob );
        }
        else
        {
            throw new ForbiddenException( "Unauthorized to update priority for the testjob" );
        }
    }

    /**
     * The report type is resolved with async=false, so asking for JUnit, Excel or PDF here never
     * triggers the 406 used for submissions.
     */
    @GET
    @Path( "{testjobId}/report" )
    @Produces( { MediaType.APPLICATION_JSON, JUNIT_MEDIA_TYPE, EXCEL_MEDIA_TYPE, PDF_MEDIA_TYPE } )
    @Timed( name = "GET: /testjobs/{testjobId}/report" )
    public Response getExecutionReport( @Auth UserDAO user, @PathParam( "testjobId" ) String testjobId, @Context HttpServletRequest request ) throws IOException
    {
        LOG.debug( "Status requested for testjob with testjobId {}", LogUtil.sanitize(testjobId) );

        if( executions.verifyUser( testjobId, user ) )
        {
            return executions.createExecutionReport( testjobId, getReportType( request, false ) );
        }
        else
        {
            throw new ForbiddenException( "This execution does not belong to provided user" );
        }
    }

    /**
     * Returns the stored transaction string as the body once the job is finished and belongs to
     * the user; in any other case the running-execution response from Executions is returned
     * instead of a 403.
     */
    @GET
    @Path( "{testjobId}/transactions/{transactionId}" )
    @Produces( { MediaType.APPLICATION_JSON } )
    @Timed( name = "GET: /testjobs/{testjobId}/transactions/{transactionId}" )
    @SendAnalytics( value = AnalyticsAction.MESSAGE_EXCHANGE_REQUEST )
    public Response getTransaction(@PathParam("testjobId") String testjobId, @PathParam("transactionId") String transactionId, @Auth UserDAO user) {
        if( executions.verifyFinishedAndValidUser( testjobId, user ) )
        {
            String responseContent = executionsStorage.getTransactionData(testjobId, transactionId);
            return ResponseBuilder
                    .responseWith(Response.Status.OK.getStatusCode())
                    .withContent(responseContent)
                    .build();
        }
        else
        {
            return executions.createRunningExecutionResponse( testjobId );
        }
    }

    /**
     * Same gate as getTransaction. The HAR log is serialised with the shared mapper, so null
     * fields are left out of the JSON.
     */
    @GET
    @Path( "{testjobId}/transactions" )
    @Produces( { MediaType.APPLICATION_JSON } )
    @Timed( name = "GET: /testjobId/{testjobId}/transactions" )
    @SendAnalytics( value = AnalyticsAction.MESSAGE_EXCHANGE_REQUEST )
    public Response getTransactions( @Auth UserDAO user, @PathParam( "testjobId" ) String testjobId, @Context HttpServletRequest request ) throws IOException
    {
        if( executions.verifyFinishedAndValidUser( testjobId, user ) )
        {
            HarLogRoot messageExchanges = messageExchangeReader.getMessageExchanges( testjobId );
            return ResponseBuilder.responseWith( Response.Status.OK.getStatusCode() ).withContent( mapper.writeValueAsString( messageExchanges ) ).build();
        }
        else
        {
            return executions.createRunningExecutionResponse( testjobId );
        }
    }

    /**
     * Current usage snapshot from Executions; no query parameters are read.
     */
    @GET
    @Path( "/stats/current" )
    @Produces( MediaType.APPLICATION_JSON )
    @Timed( name = "GET: /stats/current" )
    @SendAnalytics( value = AnalyticsAction.USAGE_STATISTICS )
    public Response getUsageStatistics( @Auth UserDAO user, @Context HttpServletRequest request )
    {
        UsageStatistics usageStatistics = executions.getUsageStatistics();
        return Response.ok().entity( usageStatistics ).build();
    }

    /**
     * Each bound defaults on its own: a missing from becomes 24 hours before now, and a missing to
     * becomes now. For example, only from supplied means the window runs from that time to the
     * moment of the request.
     */
    @GET
    @Path( "/stats/peak" )
    @Produces( MediaType.APPLICATION_JSON )
    @Timed( name = "GET: /stats/peak" )
    @SendAnalytics( value = AnalyticsAction.USAGE_STATISTICS )
    public Response getPeakUsageStatistics( @Auth UserDAO user, @QueryParam( "from" ) Optional<DateTimeParam> from, @QueryParam( "to" ) Optional<DateTimeParam> to, @Context HttpServletRequest request )
    {
        OffsetDateTime dateFrom = parseDateTimeOrDefault( from, OffsetDateTime.now().minusHours( 24 ) );
        OffsetDateTime dateTo = parseDateTimeOrDefault( to, OffsetDateTime.now() );

        List<?> usageStatistics = executions.getPeakUsageStatistics( dateFrom, dateTo );
        return Response.ok().entity( usageStatistics ).build();
    }

    /**
     * Job count statistics over the same defaulted window as getPeakUsageStatistics.
     */
    @GET
    @Path( "/stats/count" )
    @Produces( MediaType.APPLICATION_JSON )
    @Timed( name = "GET: /stats/count" )
    @SendAnalytics( value = AnalyticsAction.USAGE_STATISTICS )
    public Response getRunningStatistics( @Auth UserDAO user, @QueryParam( "from" ) Optional<DateTimeParam> from, @QueryParam( "to" ) Optional<DateTimeParam> to, @Context HttpServletRequest request )
    {
        OffsetDateTime dateFrom = parseDateTimeOrDefault( from, OffsetDateTime.now().minusHours( 24 ) );
        OffsetDateTime dateTo = parseDateTimeOrDefault( to, OffsetDateTime.now() );

        List<?> jobCountStatistics = executions.getJobCountStatistics( dateFrom, dateTo );
        return Response.ok().entity( jobCountStatistics ).build();
    }

    /**
     * Wait-time statistics over the same defaulted window, returned as a single JobWaitStatistics
     * object rather than a list.
     */
    @GET
    @Path( "/stats/wait" )
    @Produces( MediaType.APPLICATION_JSON )
    @Timed( name = "GET: /stats/wait" )
    @SendAnalytics( value = AnalyticsAction.USAGE_STATISTICS )
    public Response getWaitStatistics( @Auth UserDAO user, @QueryParam( "from" ) Optional<DateTimeParam> from, @QueryParam( "to" ) Optional<DateTimeParam> to, @Context HttpServletRequest request )
    {
        OffsetDateTime dateFrom = parseDateTimeOrDefault( from, OffsetDateTime.now().minusHours( 24 ) );
        OffsetDateTime dateTo = parseDateTimeOrDefault( to, OffsetDateTime.now() );

        JobWaitStatistics jobWaitStatistics = executions.getJobWaitStatistics( dateFrom, dateTo );
        return Response.ok().entity( jobWaitStatistics ).build();
    }

    /**
     * Admin-only purge, held under the instance lock for the whole storage call; the response body
     * is the number of deleted jobs.
     */
    @DELETE
    @Produces( MediaType.APPLICATION_JSON )
    @RolesAllowed( "ADMIN" )
    @Timed( name = "DELETE: /testjobs" )
    @SendAnalytics( value = AnalyticsAction.DATABASE_PURGE_REQUEST )
    public Response deleteTestJobs( @Auth UserDAO user, @QueryParam( "before" ) Optional<DateTimeParam> before )
    {
        lock.lock();
        try
        {
            // "before" is optional in the query; without it null is passed on and the retention
            // limits apply (a DateTimeParam of no value would be the current time).
            int deletedCount = executionsStorage.deleteTestJobs( user, before.orElse( null ) );
            return Response.ok().entity( deletedCount ).build();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Reads the Accept header and refuses JUnit, Excel or PDF for asynchronous runs, since there
     * is no result to render yet. Otherwise it returns whatever ReportType maps the header to.
     */
    private static ReportType getReportType( @Context HttpServletRequest request, boolean isAsync )
    {
        String accept = request.getHeader( HttpHeaders.ACCEPT );

        if( isReportContentType( accept ) && isAsync )
        {
            throw new NotAcceptableException( "Unable to generate report for async request. Add query parameter async=false and retry." );
        }

        return ReportType.getReportTypeFromRequestHeader( accept );
    }

    /**
     * A null header is never a report type; otherwise the header is mapped once per comparison, up
     * to three times, and matches only JUNIT, EXCEL or PDF.
     */
    private static boolean isReportContentType( String contentType )
    {
        return contentType != null && (
            ReportType.JUNIT.equals( ReportType.getReportTypeFromRequestHeader( contentType ) ) ||
                ReportType.EXCEL.equals( ReportType.getReportTypeFromRequestHeader( contentType ) ) ||
                ReportType.PDF.equals( ReportType.getReportTypeFromRequestHeader( contentType ) ) );
    }

    /**
     * Walks every field and every part within a field, so repeated field names still each produce
     * a file; the list order follows the form's field map.
     */
    private List<File> saveFormParts( FormDataMultiPart form, String testJobId ) throws IOException
    {
        List<File> result = new ArrayList<>();
        for( List<FormDataBodyPart> parts : form.getFields().values() )
        {
            for( FormDataBodyPart part : parts )
            {
                result.add( saveFormPart( part, testJobId ) );
            }
        }
        return result;
    }

    /**
     * A random UUID string makes each submission's temp file names and execution id distinct
     * without any shared counter.
     */
    protected String makeTestJobId()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronised on the resource instance, so part saves from concurrent requests run one at a
     * time. The name comes from the part's filename, falling back to its field name.
     * FilenameUtils.getName drops any directory prefix, so "../../a.xml" becomes "a.xml", and
     * names left empty, "." or ".." are rejected with 400.
     */
    private synchronized File saveFormPart( FormDataBodyPart part, String testjobId ) throws IOException
    {
        File file;
        FormDataContentDisposition contentDisposition = ( FormDataContentDisposition )part.getContentDisposition();
        String fileName = contentDisposition.getFileName();
        if( fileName == null )
        {
            fileName = contentDisposition.getName();
        }

        fileName = FilenameUtils.getName( fileName );
        if( StringUtils.isEmpty( fileName ) || ".".equals( fileName ) || "..".equals( fileName ) )
        {
            throw new BadRequestException( "Invalid file name in form data." );
        }

        file = new File( TempFiles.createFileName( testjobId, fileName ) );
        // try-with-resources closes the part's stream even when the copy fails.
        try( InputStream in = part.getValueAs( InputStream.class ) )
        {
            FileUtils.copyInputStreamToFile( in, file );
        }
        return file;
    }

    /**
     * Reads the whole file as UTF-8 and parses it as a JSON array of CustomProperties. Jackson
     * parse errors are IOExceptions, so malformed content, like a missing file, returns an empty
     * list instead of failing the job.
     */
    private List<CustomProperties> readCustomProperties( File customPropertiesFile )
    {
        try
        {
            String customPropertiesString = Files.asCharSource( customPropertiesFile, StandardCharsets.UTF_8 ).read();
            return mapper.readValue( customPropertiesString, new TypeReference<List<CustomProperties>>()
            {
            } );
        }
        catch( IOException e )
        {
            return Collections.emptyList();
        }
    }

    /**
     * Keeps both the instant (epoch milliseconds) and the Joda zone; the zone id is handed to
     * ZoneId.of, which throws if java.time does not recognise it.
     */
    private OffsetDateTime toOffsetDateTime( DateTime dateTime )
    {
        return OffsetDateTime.ofInstant( Instant.ofEpochMilli( dateTime.getMillis() ), ZoneId.of( dateTime.getZone().getID() ) );
    }

    /**
     * Blank gives 100 and "ALL" in any case gives Integer.MAX_VALUE. A string of digits is parsed,
     * so "0" gives 0, while "99999999999" overflows int and falls back to 100. Anything else, such
     * as "-5" or "10a", also gives 100.
     */
    private int parseJobCount( String count )
    {
        if( StringUtils.isBlank( count ) )
        {
            return DEFAULT_JOB_COUNT;
        }
        if( "ALL".equalsIgnoreCase( count ) )
        {
            return Integer.MAX_VALUE;
        }
        if( StringUtils.isNumeric( count ) )
        {
            try
            {
                return Integer.parseInt( count );
            }
            catch( NumberFormatException e )
            {
                return DEFAULT_JOB_COUNT;
            }
        }
        return DEFAULT_JOB_COUNT;
    }

    /**
     * Both an absent parameter and a parameter holding no value produce the supplied default;
     * otherwise the Joda value is converted with its zone kept.
     */
    private OffsetDateTime parseDateTimeOrDefault( Optional<DateTimeParam> dateTimeParam, OffsetDateTime defaultValue )
    {
        DateTime value = dateTimeParam.map( AbstractParam::get ).orElse( null );
        return value == null ? defaultValue : toOffsetDateTime( value );
    }
}
