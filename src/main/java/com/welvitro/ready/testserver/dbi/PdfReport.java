/*
 * Holds a stored report's raw bytes, exposed through a Lombok-generated getBytes().
 */
package com.welvitro.ready.testserver.dbi;

import lombok.Getter;

@Getter
public class PdfReport {
    private final byte[] bytes;
    public PdfReport(byte[] bytes) {
        this.bytes = bytes;
    }
}
