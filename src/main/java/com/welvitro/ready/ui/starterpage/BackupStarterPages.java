/*
 * Maps each product area to a bundled offline HTML starter page and resolves it to a classpath
 * URL, failing when the file is not packaged.
 */
package com.welvitro.ready.ui.starterpage;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum BackupStarterPages {

    FUNCTIONAL("current/soapui-pro-starter-page.html"), PROJECTS("apis-starter-page.html"),
    LOAD("current/loadui-pro-qt-starter-page.html"), SECURE("2.5.0/secure-pro-starter-page.html"),
    SERVICEV("2.5.0/servicev-pro-page.html");

    Logger log = LoggerFactory.getLogger(BackupStarterPages.class);
    private String filename;

    private BackupStarterPages( String filename ) {
        this.filename = filename;
    }

    public URL getURL() {
        // The leading slash makes getResource search from the classpath root, not this enum's
        // package; LOAD resolves to
        // /starter-pages/offline/current/loadui-pro-qt-starter-page.html.
        final String path = "/starter-pages/offline/" + filename;
        final URL url = getClass().getResource( path );
        // A missing resource yields null, which is turned into an unchecked exception naming the
        // constant and path.
        if( url == null )
            throw new RuntimeException( "Could not load starter page " + this.toString() + " with the path: " + path );
        return url;
    }

}
