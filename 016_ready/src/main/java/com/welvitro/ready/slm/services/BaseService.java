/*
 * Sends HTTP requests to the license server and checks that it can be reached. Each sendRequest
 * builds a new HTTP client over a single-connection manager, using the host application's route
 * planner and, when a proxy is enabled, its proxy credentials. The socket factory registry and
 * connection factory behind each client are built once and then shared. The response is reduced to
 * a ServiceResponse, and the shared connectionIssues flag is set from the outcome of the latest
 * request; subclasses use the protected helpers to add headers and bodies before sending.
 */
package com.welvitro.ready.slm.services;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.impl.wsdl.support.http.ProxyUtils;
import com.eviware.soapui.impl.wsdl.support.http.SoapUIPlainSocketFactory;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.tokens.auth.AuthToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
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
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseService implements Service {

    protected static final int SC_PROXY_CONNECTION_ERROR = 502;
    protected static final Logger apiLogger = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    /**
     * Shared by all instances and reassigned by every constructor, so it holds the logger for the
     * class of the most recently built service.
     */
    protected static Logger logger;
    private static Registry<ConnectionSocketFactory> socketFactoryRegistry;
    private static HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> connectionFactory;
    /**
     * Written by each sendRequest, so it reflects only the latest request: true after an exception
     * or after a reply that is neither JSON nor plain text.
     */
    private static boolean connectionIssues = false;

    BaseService(Class<? extends BaseService> logClass) {
        logger = LoggerFactory.getLogger(logClass);
    }

    // throws IOException
    public static void checkHostAvailable(String uri, int timeout) throws IOException {
        // Sends a HEAD request, and 200 or 401 counts as reachable because a 401 still shows the
        // server answered. Any other status, such as 502 from a proxy, throws an IOException, and
        // failures inside sendRequest propagate unchanged.
        HttpHead request = new HttpHead(uri);
        int status = sendRequest(request).getStatusCode();
        if (status != HttpStatus.SC_OK && status != HttpStatus.SC_UNAUTHORIZED) {
            throw new IOException(String.format("Unable to connect to the SmartBear license server.\nPlease check your local network connection, Web connection, and proxy settings."));
        }
    }

    public static boolean hasConnectionIssues() {
        return connectionIssues;
    }


    /**
     * Builds the generic connection-failure text, with the exception's class name and message
     * appended after "Cause:".
     */
    public static String getIOExceptionErrorText(IOException e) {
        final String errorCause = "Cause:\n" + e.getClass().getCanonicalName() + ": " + e.getMessage();
        return "Unable to connect to the SmartBear license server.\nPlease check your local network connection, Web connection, and proxy settings.\n" + errorCause;
    }

    public static void logErrorWithExceptionAsReason(Logger logger, String message, Exception e) {
        // Only IOExceptions add detail; other exceptions leave the message unchanged, and the
        // exception isn't passed to the logger, so no stack trace is written.
        if (e instanceof IOException) {
            IOException ioException = (IOException) e;
            message = message + "\n" + getIOExceptionErrorText(ioException);
        }
        logger.error(message);
    }

    private static void setConnectionIssues(boolean connectionIssues) {
        BaseService.connectionIssues = connectionIssues;
    }

    private static HttpClientConnectionManager createConnectionManager() {
        // The registry is built once and reused; if the HTTPS socket factory can't be created, the
        // registry holds only the http scheme.
        if (socketFactoryRegistry == null) {
            RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
            registryBuilder.register("http", new SoapUIPlainSocketFactory());
            try {
                registryBuilder.register("https", HttpClientSupport.SoapUIHttpClient.initSSLSocketFactory());
            } catch (Throwable ignored) {
            }
            socketFactoryRegistry = registryBuilder.build();
        }

        if (connectionFactory == null) {
            connectionFactory = new SilentHttpClientConnectionFactory();
        }

        // A new BasicHttpClientConnectionManager per call keeps a single connection, used only by
        // the client built for one request.
        return new BasicHttpClientConnectionManager(socketFactoryRegistry, connectionFactory);
    }

    private static HttpClient createHttpClient() {
        HttpRoutePlanner routePlanner = HttpClientSupport.getRoutePlanner();
        HttpClientConnectionManager httpClientConnectionManager = createConnectionManager();
        return HttpClients.custom()
                .setRoutePlanner(routePlanner).setConnectionManager(httpClientConnectionManager)
                .build();
    }

    private static String readResponseBody(HttpResponse response) throws IOException {
        // No response gives null and a response without an entity gives an empty string; otherwise
        // lines are joined without their line breaks, so a body with lines a and b becomes "ab",
        // decoded with the platform default charset.
        if (response == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try (InputStream inputStream = entity.getContent();
                     InputStreamReader streamReader = new InputStreamReader(inputStream);
                     BufferedReader reader = new BufferedReader(streamReader)) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        buffer.append(line);
                    }
                }
            } else {
                return "";
            }
        } catch (IOException e) {
            // Wraps read failures so the caller gets one message with the original exception as
            // its cause.
            throw new IOException("Unable to read response body", e);
        }
        return buffer.toString();
    }

    private static HttpClientContext createHttpContext() {
        HttpClientContext context = HttpClientContext.adapt(new BasicHttpContext());

        // Proxy credentials are added only when a proxy is enabled and a provider is configured;
        // otherwise the context carries none.
        if (ProxyUtils.isProxyEnabled()) {
            CredentialsProvider credentialsProvider = ProxyUtils.getProxyCredentialsProvider(ApplicationEnvironment.getSettings());
            if (credentialsProvider != null) {
                context.setCredentialsProvider(credentialsProvider);
            }
        }

        return context;
    }

    protected static void setRequestAuthorization(HttpMessage request, AuthToken authToken) {
        // addHeader appends, so calling this twice sends two Authorization headers.
        request.addHeader(HttpHeaders.AUTHORIZATION, authToken.getAuthorization());
    }

    protected static void setRequestNowDate(HttpMessage request) {
        // Formats the current UTC time in RFC 1123 form, the format used by HTTP Date headers.
        request.addHeader(HttpHeaders.DATE, DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
    }

    protected static void setRequestBody(HttpEntityEnclosingRequest request, String body, boolean jsonContentType) {
        // JSON bodies get UTF-8 and plain-text bodies ISO-8859-1, as HttpCore's ContentType
        // constants define them.
        request.setEntity(new StringEntity(body, jsonContentType ? ContentType.APPLICATION_JSON : ContentType.TEXT_PLAIN));
    }

    protected static ServiceResponse sendRequest(HttpUriRequest httpRequest) throws IOException {
        HttpClient httpClient = createHttpClient();
        HttpClientContext context = createHttpContext();
        HttpResponse response;
        String responseBody;
        try {
            // Any failure while executing or reading the body marks a connection issue before it
            // is rethrown.
            response = httpClient.execute(httpRequest, context);
            responseBody = readResponseBody(response);
        } catch (Exception e) {
            setConnectionIssues(true);
            throw e;
        }
        StatusLine statusLine = response.getStatusLine();
        ContentType contentType = ContentType.get(response.getEntity());
        String mimeType = contentType != null ? contentType.getMimeType() : null;
        int statusCode = statusLine.getStatusCode();
        // Only a JSON or plain-text reply counts as coming from the license server; for example, a
        // text/html proxy error page or a reply with no entity sets connectionIssues to true.
        // Matching uses the mime type alone, so "application/json; charset=UTF-8" matches.
        boolean isSlmServerResponse = (ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(mimeType)) || (ContentType.TEXT_PLAIN.getMimeType().equalsIgnoreCase(mimeType));
        setConnectionIssues(!isSlmServerResponse);
        return new ServiceResponse(statusCode, responseBody, isSlmServerResponse);
    }

    protected void logApiError(String message) {
        if (null != apiLogger) {
            apiLogger.debug(message);
        }
    }

    /**
     * Holds the status, body and server-response flag of one request, as sendRequest built them.
     */
    static class ServiceResponse {
        private final int statusCode;
        private final String responseBody;
        private final boolean slmServerResponse;

        ServiceResponse(int statusCode, String responseBody, boolean slmServerResponse) {
            this.statusCode = statusCode;
            this.responseBody = responseBody;
            this.slmServerResponse = slmServerResponse;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public boolean isSlmServerResponse() {
            return slmServerResponse;
        }
    }
}
