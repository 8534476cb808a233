/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.net;

import java.net.URL;
import java.net.URLConnection;

public class MimeType {
    private final String mimeType;

    private MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The type registered for the URL's file extension, or null. */
    public static MimeType getRegisteredMimeTypeExt(URL url) {
        String type = URLConnection.guessContentTypeFromName(url.getPath());
        return type == null ? null : new MimeType(type);
    }

    public String getMimeType() {
        return mimeType;
    }
}
