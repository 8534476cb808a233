/*
 * Gzip-compresses and decompresses byte arrays in memory. Null input gives null, and any failure
 * is logged as a warning and the input is returned unchanged, so the result alone doesn't show
 * whether the transform happened.
 */
package com.welvitro.ready.db.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Compression {

    private static Logger log = LoggerFactory.getLogger(Compression.class);

    /**
     * Only the static methods are used, so no instance can be made.
     */
    private Compression() {
    }

    public static byte[] compress(byte[] data) {
        try {
            if (data == null) {
                return null;
            }

            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                GZIPOutputStream zipStream = new GZIPOutputStream(out);
                zipStream.write(data);
                // Closing writes the remaining compressed data and the gzip trailer; calling
                // toByteArray before it would give a truncated stream.
                zipStream.close();
                return out.toByteArray();
            }
        } catch (Exception e) {
            log.warn("Failed to compress data", e);
            // Falls back to the uncompressed input, so the stored bytes may not be gzip data.
            return data;
        }
    }

    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }

        try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
            // Input without a valid gzip header fails here with an IOException, and the catch
            // below returns the bytes unchanged, so data that was never compressed still reads
            // back as-is.
            try (GZIPInputStream ungZipStream = new GZIPInputStream(in)) {
                return IOUtils.toByteArray(ungZipStream);
            }
        } catch (Exception e) {
            log.warn("Failed to decompress data", e);
            return data;
        }
    }
}
