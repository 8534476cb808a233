// Stand-in for the functional-test platform's tool helpers (no part holds the platform).
package com.eviware.soapui.support;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SoapUITools {
    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            com.eviware.soapui.SoapUI.logError(e, "Failed to open " + url);
        }
    }

    public static boolean openEmailClient(String subject, String body) {
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                return false;
            }
            Desktop.getDesktop().mail(new URI("mailto:?subject=" + encode(subject) + "&body=" + encode(body)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Replaces the host (and port, when given) of an endpoint URL. */
    public static String replaceHost(String endpoint, String host) {
        if (endpoint == null || host == null) {
            return endpoint;
        }
        int start = endpoint.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = endpoint.indexOf('/', start);
        if (end < 0) {
            end = endpoint.length();
        }
        String oldHost = endpoint.substring(start, end);
        String newHost = host.contains(":") || !oldHost.contains(":") ? host : host + oldHost.substring(oldHost.indexOf(':'));
        return endpoint.substring(0, start) + newHost + endpoint.substring(end);
    }

    /** Reads the stream to its end, skipping the first bytes when skip is above 0. */
    public static ByteArrayOutputStream readAll(InputStream in, long skip) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (skip > 0) {
            in.skip(skip);
        }
        in.transferTo(out);
        return out;
    }
}
