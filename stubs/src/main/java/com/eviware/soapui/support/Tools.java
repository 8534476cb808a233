// Stand-in for the functional-test platform's I/O helpers (no part holds the platform).
package com.eviware.soapui.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {
    /** Copies the stream to its end into the output and returns the number of bytes. */
    public static long writeAll(OutputStream out, InputStream in) throws IOException {
        return in.transferTo(out);
    }
}
