/*
 * Wraps an HTTP servlet request so its body can be read any number of times. The constructor reads
 * the underlying stream once into an in-memory buffer, and every later getInputStream or getReader
 * call gets a fresh stream over a copy of those bytes. Header names are captured at construction.
 * Parameter names are the sorted, de-duplicated union of the container's names and any form fields
 * decoded from the cached body. The body must be cached before form fields are decoded, because
 * decoding reads through the overridden getInputStream.
 */
package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.support.SoapUITools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.mortbay.jetty.HttpFields;
import org.mortbay.log.Log;
import org.mortbay.util.MultiMap;
import org.mortbay.util.UrlEncoded;

/**
 * Simple wrapper around a request object that allows multiple reads of request
 * content.
 */
public class HttpServletRequestWithCachedContent extends HttpServletRequestWrapper {
    /**
     * Built from a TreeSet in the constructor, so a name present in both the query and the form
     * body appears once, in sorted order.
     */
    private List<String> parameterNames;
    private List<String> headerNames;

    /**
     * Holds the whole request body, filled by readRequestContent, so every reader sees the same
     * bytes.
     */
    private ByteArrayOutputStream cachedBytes;

    public HttpServletRequestWithCachedContent( HttpServletRequest request ) throws IOException {
        super( request );

        // Must run first: getBodyParameters below reads through getInputStream, which serves these
        // cached bytes instead of the original stream.
        readRequestContent(super.getRequest());

        headerNames = loadParamNames( request.getHeaderNames() );

        Set<String> parameterNamesSet = new TreeSet<>();
        // Once the body stream has been consumed, the container may not expose form-body fields,
        // so the next line adds them from the cached body.
        parameterNamesSet.addAll( loadParamNames( request.getParameterNames() ) );
        parameterNamesSet.addAll(getBodyParameters().keySet());

        parameterNames = new ArrayList<>( parameterNamesSet );
    }

    private MultiMap getBodyParameters() {
        MultiMap params = new MultiMap();

        // Content-Type should known and x-www-form-urlencoded
        String encoding = getCharacterEncoding();
        String contentType = getContentType( );

        if ( contentType == null || contentType.length( ) == 0 ) {
            return params;
        }

        // Drops header parameters: "application/x-www-form-urlencoded; charset=UTF-8" yields
        // "application/x-www-form-urlencoded", so the check below ignores the charset.
        String contentTypeMimeType = HttpFields.valueParameters( contentType, null );

        if ( !"application/x-www-form-urlencoded".equalsIgnoreCase( contentTypeMimeType ) ) {
            return params;
        }

        // A length of -1 (unknown) or 0 skips decoding and returns an empty map.
        if ( getContentLength( ) > 0 ) {
            try {
                // A decoding failure is only logged, and any fields decoded before it stay in
                // params.
                UrlEncoded.decodeTo( getInputStream(), params, encoding, -1 );
            } catch (IOException e) {
                if ( Log.isDebugEnabled( ) )

                {
                    Log.warn( e );
                } else {
                    Log.warn( e.toString( ) );
                }
            }
        }

        return params;
    }

    public ServletInputStream getInputStream() throws IOException {
        if (cachedBytes == null)
            readRequestContent(super.getRequest());

        // Each call returns a new stream that starts at byte 0, which is what allows repeated
        // reads.
        return new CachedServletInputStream();
    }

    public Enumeration getHeaderNames() {
        return Collections.enumeration(headerNames);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(parameterNames);
    }

    public BufferedReader getReader() throws IOException {
        // The reader uses the platform default charset, not the request's character encoding.
        return new BufferedReader(new InputStreamReader(getInputStream()));
    }

    private List<String> loadParamNames(Enumeration nameEnum) {
        List<String> names = new ArrayList<>();

        while (nameEnum.hasMoreElements())
            names.add((String) nameEnum.nextElement());

        return names;
    }

    private void readRequestContent(ServletRequest request) throws IOException {
        ServletInputStream inputStream = request.getInputStream();

        // An unknown length (-1) is not treated as empty, so such a stream is still read.
        if (inputStream == null || request.getContentLength() == 0)
            cachedBytes = new ByteArrayOutputStream(0);
        else {
            if (inputStream.markSupported() && request.getContentLength() > 0)
                inputStream.mark(request.getContentLength());

            cachedBytes = SoapUITools.readAll(inputStream, 0);
        }
    }

    public class CachedServletInputStream extends ServletInputStream {
        private ByteArrayInputStream input;

        public CachedServletInputStream() {
            input = new ByteArrayInputStream(cachedBytes.toByteArray());
        }

        public int read() throws IOException {
            return input.read();
        }

        @Override
        public boolean isFinished() {
            // Becomes true once every cached byte has been read from this stream.
            return input.available() == 0;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            throw new UnsupportedOperationException("The cached content is read synchronously");
        }
    }

    @Override
    public String toString() {
        return getRequest().toString();
    }
}
