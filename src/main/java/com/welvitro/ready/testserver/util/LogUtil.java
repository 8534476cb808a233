/*
 * Prepares text for logging by turning CR and LF into underscores and then HTML-encoding it; null
 * passes through unchanged.
 */
package com.welvitro.ready.testserver.util;

import org.owasp.encoder.Encode;

public class LogUtil {
    private LogUtil() {
    }

    public static String sanitize(String input) {
        if (input == null) {
            return null;
        }
        return Encode.forHtml(
                input
                        .replace('\n', '_')
                        .replace('\r', '_')
        );
    }
}
