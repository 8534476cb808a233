/*
 * Creates Apache HttpClient connections, each a DefaultManagedHttpClientConnection with a unique
 * id and with character coding taken from the ConnectionConfig. The request writer, response
 * parser and two content-length strategies are fixed at construction. Any that is passed as null
 * is replaced by the library default: the default writer and parser, lax length handling for
 * incoming messages, and strict handling for outgoing ones. The shorter constructors pass null for
 * whatever they omit, so they end up with those defaults. create combines these fixed parts with
 * the per-call config.
 */
package com.welvitro.ready.license.slm;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.conn.HttpConnectionFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.ContentLengthStrategy;
import org.apache.http.impl.conn.DefaultHttpResponseParserFactory;
import org.apache.http.impl.conn.DefaultManagedHttpClientConnection;
import org.apache.http.impl.entity.LaxContentLengthStrategy;
import org.apache.http.impl.entity.StrictContentLengthStrategy;
import org.apache.http.impl.io.DefaultHttpRequestWriterFactory;
import org.apache.http.io.HttpMessageParserFactory;
import org.apache.http.io.HttpMessageWriterFactory;

public class SilentHttpClientConnectionFactory implements HttpConnectionFactory<HttpRoute, ManagedHttpClientConnection> {
    /**
     * Shared by all instances, so ids are unique across factories in the JVM; getAndIncrement is
     * atomic, so concurrent create calls never get the same number.
     */
    private static final AtomicLong COUNTER = new AtomicLong();

    private final HttpMessageWriterFactory<HttpRequest> requestWriterFactory;
    private final HttpMessageParserFactory<HttpResponse> responseParserFactory;
    private final ContentLengthStrategy incomingContentStrategy;
    private final ContentLengthStrategy outgoingContentStrategy;

    public SilentHttpClientConnectionFactory(
            HttpMessageWriterFactory<HttpRequest> requestWriterFactory,
            HttpMessageParserFactory<HttpResponse> responseParserFactory,
            ContentLengthStrategy incomingContentStrategy,
            ContentLengthStrategy outgoingContentStrategy) {
        // The raw casts fit the library's default singletons to the generic field types.
        this.requestWriterFactory = requestWriterFactory != null ? requestWriterFactory : (HttpMessageWriterFactory)
                DefaultHttpRequestWriterFactory.INSTANCE;
        this.responseParserFactory = responseParserFactory != null ? responseParserFactory :(HttpMessageParserFactory)
                DefaultHttpResponseParserFactory.INSTANCE;
        this.incomingContentStrategy = incomingContentStrategy != null ? incomingContentStrategy :(ContentLengthStrategy)
                LaxContentLengthStrategy.INSTANCE;
        this.outgoingContentStrategy = outgoingContentStrategy != null ? outgoingContentStrategy : (ContentLengthStrategy)
                StrictContentLengthStrategy.INSTANCE;
    }

    public SilentHttpClientConnectionFactory(
            HttpMessageWriterFactory<HttpRequest> requestWriterFactory,
            HttpMessageParserFactory<HttpResponse> responseParserFactory) {
        this(requestWriterFactory, responseParserFactory, null, null);
    }

    public SilentHttpClientConnectionFactory(
            HttpMessageParserFactory<HttpResponse> responseParserFactory) {
        this(null, responseParserFactory);
    }

    public SilentHttpClientConnectionFactory() {
        this(null, null);
    }

    @Override
    public ManagedHttpClientConnection create(HttpRoute route, ConnectionConfig config) {
        // A null config falls back to ConnectionConfig.DEFAULT, so the buffer size and constraints
        // below always come from some config.
        ConnectionConfig connConfig = config != null ? config : ConnectionConfig.DEFAULT;
        CharsetDecoder charDecoder = null;
        CharsetEncoder charEncoder = null;
        Charset charset = connConfig.getCharset();
        // Unset error actions default to REPORT, so malformed or unmappable characters raise
        // errors instead of being replaced or skipped.
        CodingErrorAction malformedInputAction = connConfig.getMalformedInputAction() != null ? connConfig.getMalformedInputAction() : CodingErrorAction.REPORT;
        CodingErrorAction unmappableInputAction = connConfig.getUnmappableInputAction() != null ? connConfig.getUnmappableInputAction() : CodingErrorAction.REPORT;
        // Without a charset no decoder or encoder is built, and both nulls are passed on to the
        // connection as they are.
        if(charset != null) {
            charDecoder = charset.newDecoder();
            charDecoder.onMalformedInput(malformedInputAction);
            charDecoder.onUnmappableCharacter(unmappableInputAction);
            charEncoder = charset.newEncoder();
            charEncoder.onMalformedInput(malformedInputAction);
            charEncoder.onUnmappableCharacter(unmappableInputAction);
        }

        // Ids run http-outgoing-0, http-outgoing-1 and so on, in creation order across all
        // factories.
        String id = "http-outgoing-" + COUNTER.getAndIncrement();
        // Buffer size, fragment size hint and message constraints come from the effective config;
        // the strategies and the writer and parser factories come from the fields set at
        // construction.
        return new DefaultManagedHttpClientConnection(id, connConfig.getBufferSize(), connConfig.getFragmentSizeHint(), charDecoder, charEncoder, connConfig.getMessageConstraints(), incomingContentStrategy, outgoingContentStrategy, requestWriterFactory, responseParserFactory);
    }
}
