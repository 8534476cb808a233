/*
 * Sends HTTP requests to the license server and sorts the replies for subclasses. Each sendRequest
 * call gets a client and a client context from two suppliers, adds a User-Agent header, runs the
 * request and reads the whole body into a string. It then wraps the status, the body and a
 * license-server flag in a ServiceResponse. By default the suppliers build a new client per
 * request on a shared, lazily built socket-factory registry, plus a new context that carries proxy
 * credentials. The protected constructor swaps in a fixed client and context instead. Every
 * sendRequest updates the per-instance connection-issues flag, so the flag reflects only the most
 * recent request.
 */
package com.welvitro.ready.license.slm;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.impl.wsdl.support.http.SSLCustomOptions;
import com.eviware.soapui.impl.wsdl.support.http.SoapUIPlainSocketFactory;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.HttpConnectionFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;

public class BaseService {

    /**
     * licenseLog gets raw server error bodies at debug level through logApiError, while logger
     * gets trace and error output from the other methods.
     */
    protected static final Logger licenseLog = org.slf4j.LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    protected static Logger logger = org.slf4j.LoggerFactory.getLogger(BaseService.class);

    /**
     * Both codes are read by subclasses and by DefaultLoginService in this package, and every
     * caller shown turns 502 into an IOException("Bad gateway.").
     */
    protected static final int SC_PROXY_CONNECTION_ERROR = 502;
    protected static final int WRONG_CREDENTIALS_ERROR = 401;

    /**
     * Static and built lazily in getConnectionManager, then reused by every instance;
     * connectionFactory follows the same pattern.
     */
    private static Registry<ConnectionSocketFactory> connectionRegistry;
    private static HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connectionFactory;

    /**
     * Set by each sendRequest: true when running the request or reading the body throws, or when
     * the reply is not judged a license server reply, and false otherwise.
     */
    private boolean hasConnectionIssues = false;

    private Supplier<HttpClient> httpClientSupplier = this::getHttpClient;
    private Supplier<HttpClientContext> httpClientContextSupplier = this::getClientContextWithProxyCredentials;

    public BaseService() {
    }

    /**
     * Both suppliers then return the given objects, so every request of this instance shares one
     * client and one context instead of building new ones.
     */
    protected BaseService(HttpClient httpClient, HttpClientContext httpClientContext) {
        httpClientSupplier = () -> httpClient;
        httpClientContextSupplier = () -> httpClientContext;
    }

    /**
     * Sends a HEAD request through sendRequest, and only status 200 or 401 passes; any other
     * status raises an IOException, and transport failures propagate from sendRequest unchanged.
     */
    public void checkHostAvailable(String hostUrl) throws IOException {
        HttpHead httpHead = new HttpHead(hostUrl);

        ServiceResponse serviceResponse = sendRequest(httpHead);
        int statusCode = serviceResponse.getStatusCode();

        if (   statusCode != HttpStatus.SC_OK
            && statusCode != WRONG_CREDENTIALS_ERROR                 ) {  //401 still means the host is reachable
            throw new IOException("Unable to connect to the SmartBear license server.\nPlease check your local network connection, Web connection, and proxy settings.");
        }
    }

    public boolean hasConnectionIssues() {
        return hasConnectionIssues;
    }

    /**
     * Joins the fixed connection message with a cause line; for example, an UnknownHostException
     * with message "host" yields the message, a newline, "Cause:", a newline and
     * "java.net.UnknownHostException: host".
     */
    public String getIOExceptionErrorText(IOException exception) {
        String reason = String.format("Cause:\n%s: %s", exception.getClass().getCanonicalName(), exception.getMessage());
        return String.format("%s\n%s", "Unable to connect to the SmartBear license server.\nPlease check your local network connection, Web connection, and proxy settings.", reason);
    }

    /**
     * Only an IOException adds its cause text; for any other exception just operationError is
     * logged, and the exception's own details are left out.
     */
    public void logErrorWithExceptionAsReason(Logger logger, String operationError, Exception exception) {
        String error = operationError;
        if (exception instanceof IOException) {
            error = String.format("%s\n%s", error, getIOExceptionErrorText(((IOException) exception)));
        }
        logger.error(error);
    }

    private void setHasConnectionIssues(boolean hasIssues) {
        hasConnectionIssues = hasIssues;
    }

    /**
     * Each call returns a new single-connection manager, but the registry and the connection
     * factory are created only while their static fields are still null.
     */
    private HttpClientConnectionManager getConnectionManager() {
        if (connectionRegistry == null) {
            final RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();

            registryBuilder.register("http", new SoapUIPlainSocketFactory());

            try {
                // The allowWeakCiphers system property defaults to "false", which selects
                // BAN_WEAK_CIPHERS, while "true" passes null options to the SSL factory.
                boolean allowWeakCiphers = Boolean.valueOf(System.getProperty("allowWeakCiphers", "false"));
                SSLCustomOptions sslCustomOptions = allowWeakCiphers ? null : SSLCustomOptions.BAN_WEAK_CIPHERS;

                SSLConnectionSocketFactory socketFactory = HttpClientSupport.SoapUIHttpClient.initSSLSocketFactory(sslCustomOptions);
                registryBuilder.register("https", socketFactory);
            } catch (Throwable e) {
                // A failure here is logged only at trace level and leaves "https" unregistered, so
                // the built registry then holds only the plain "http" factory.
                logger.trace("Error registering https client. {}", e.getMessage());
            }

            connectionRegistry = registryBuilder.build();
        }

        if (connectionFactory == null) {
            connectionFactory = new SilentHttpClientConnectionFactory();
        }

        return new BasicHttpClientConnectionManager(connectionRegistry, connectionFactory);
    }

    /**
     * Builds a new client on every call, using the route planner from HttpClientSupport and a
     * fresh connection manager from getConnectionManager.
     */
    private HttpClient getHttpClient() {
        HttpRoutePlanner routePlanner = HttpClientSupport.getRoutePlanner();

        HttpClientConnectionManager connectionManager = getConnectionManager();

        return HttpClients.custom().
                setRoutePlanner(routePlanner).
                setConnectionManager(connectionManager).
                build();
    }

    /**
     * Reads the entity with readLine and appends the lines without separators, so a body "a\nb"
     * becomes "ab", and the reader uses the platform default charset. It returns null for a null
     * response and "" when there is no entity, and rethrows read failures wrapped with "Unable to
     * read response body".
     */
    private String readLastResponseBody(HttpResponse lastResponse) throws IOException {
        if (lastResponse == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        try {
            HttpEntity responseEntity = lastResponse.getEntity();
            if (responseEntity == null) {
                return "";
            }
            try (InputStream contentStream = responseEntity.getContent();
                 InputStreamReader streamReader = new InputStreamReader(contentStream);
                 BufferedReader reader = new BufferedReader(streamReader)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (IOException e) {
            throw new IOException("Unable to read response body", e);
        }
        return result.toString();
    }

    /**
     * Makes a fresh context on every call, and attaches proxy credentials only when a proxy is
     * enabled and ProxyUtils returns a non-null provider.
     */
    private HttpClientContext getClientContextWithProxyCredentials() {
        HttpContext httpContext = new BasicHttpContext();
        HttpClientContext clientContext = HttpClientContext.adapt(httpContext);

        // Set proxy credentials if available
        if (ProxyUtils.isProxyEnabled()) {
            CredentialsProvider credentialsProvider = ProxyUtils.getProxyCredentialsProvider(ApplicationEnvironment.getProxySettings());
            if (credentialsProvider != null) {
                clientContext.setCredentialsProvider(credentialsProvider);
            }
        }

        // Turning off URI normalization makes the client send the request URI as given rather than
        // rewriting it, and the copy keeps the context's other request settings.
        clientContext.setRequestConfig(RequestConfig.copy(clientContext.getRequestConfig()).setNormalizeUri( false ).build());
        return clientContext;
    }

    /**
     * Uses the token's raw value as the whole Authorization header with no scheme prefix;
     * addHeader appends, so calling this twice on one request yields two headers.
     */
    protected void setRequestAuthorization(HttpMessage request, AuthToken authToken) {
        request.addHeader("Authorization", authToken.getToken());
    }

    public void setUserAgentHeader(HttpMessage request) {
        request.addHeader("User-Agent", buildUserAgentString());
    }

    /**
     * Produces "<name>/<version> (<os.name>; <os.arch>)" from the core module constants and system
     * properties, for example ending in "(Linux; amd64)".
     */
    public String buildUserAgentString() {
        StringBuilder userAgent = new StringBuilder();

        userAgent.append(String.format("%s/%s ", ReadyApiCoreModule.READY_API_NAME, ReadyApiCoreModule.READY_API_VERSION));
        userAgent.append(String.format("(%s; %s)", System.getProperty("os.name"), System.getProperty("os.arch")));

        return userAgent.toString();
    }

    /**
     * The Date header is the current UTC time in RFC 1123 form, so it ends in "GMT".
     */
    protected void setRequestNowDate(HttpMessage request) {
        String httpNowDate = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        request.addHeader("Date", httpNowDate);
    }

    public void setRequestBody(HttpEntityEnclosingRequest request, String body, boolean asJson) {
        HttpEntity requestEntity = new StringEntity(body, asJson ? ContentType.APPLICATION_JSON : ContentType.TEXT_PLAIN);
        request.setEntity(requestEntity);
    }

    /**
     * When isValidResponse is not null, it replaces the content-type test for deciding whether the
     * reply came from the license server; the status code is returned either way, and callers
     * decide what it means.
     */
    protected ServiceResponse sendRequest(HttpUriRequest request, Predicate<HttpResponse> isValidResponse) throws IOException {
        HttpClient httpClient = httpClientSupplier.get();
        HttpClientContext httpClientContext = httpClientContextSupplier.get();

        // The header is added here so that every request, including those built by subclasses,
        // carries the User-Agent.
        setUserAgentHeader(request);

        HttpResponse lastResponse;
        String lastResponseBody;
        try {
            lastResponse = httpClient.execute(request, httpClientContext);
            lastResponseBody = readLastResponseBody(lastResponse);
        } catch (Exception e) {
            setHasConnectionIssues(true);
            throw e;
        }

        StatusLine responseStatusLine = lastResponse.getStatusLine();

        HttpEntity entity = lastResponse.getEntity();
        // The body has already been consumed at this point, but ContentType.get reads only the
        // entity's Content-Type header.
        ContentType contentType = ContentType.get(entity);
        String contentTypeMimeType = (contentType != null) ? contentType.getMimeType() : null;

        int statusCode = responseStatusLine.getStatusCode();

        boolean isSlmServerResponse;
        if (isValidResponse != null){
            isSlmServerResponse = isValidResponse.test(lastResponse);
        } else {
            // Only "application/json" or "text/plain" responses are treated as license server responses
            isSlmServerResponse =
                    ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase( contentTypeMimeType )
                            || ContentType.TEXT_PLAIN.getMimeType().equalsIgnoreCase( contentTypeMimeType );
        }

        // For example, a text/html error page with status 200 gives false in the default test, so
        // the flag is set even though a status came back.
        setHasConnectionIssues(!isSlmServerResponse);

        return new ServiceResponse(statusCode, lastResponseBody, isSlmServerResponse);
    }

    protected ServiceResponse sendRequest(HttpUriRequest request) throws IOException {
        return sendRequest(request, null);
    }

    protected void logApiError(String error) {
        if (licenseLog != null) {
            licenseLog.debug(error);
        }
    }

    /**
     * Immutable result of one request; the body is "" when the response had no entity.
     */
    public static class ServiceResponse {

        private final int statusCode;
        private final String responseBody;
        private final boolean isSlmServerResponse;

        public ServiceResponse(int code, String body, boolean isSlmServerResponse) {
            statusCode = code;
            responseBody = body;
            this.isSlmServerResponse = isSlmServerResponse;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public boolean isSlmServerResponse() {
            return isSlmServerResponse;
        }
    }
}
