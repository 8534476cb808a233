/*
 * Server properties read from one file at construction; the stream is closed afterwards, and a
 * missing or unreadable file surfaces as IOException.
 */
package com.welvitro.ready.testserver.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadyApiTestServerProperties extends Properties {
    public ReadyApiTestServerProperties(File propertiesFile) throws IOException {
        try (InputStream in = new FileInputStream(propertiesFile)) {
            load(in);
        }
    }
}
