package com.welvitro.ready.db.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CompressionTest {

    @Test
    public void roundTripsAndPassesNonGzipThrough() {
        byte[] data = "step response ".repeat(50).getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, Compression.decompress(Compression.compress(data)));
        byte[] raw = {1, 2, 3};
        assertArrayEquals(raw, Compression.decompress(raw));
        assertNull(Compression.compress(null));
    }
}
