/*
 * Writes CSV to a file through a FileWriter. putValue and putAllValues append fields separated by
 * the delimiter, endRow writes the platform line separator, and close releases the writer. The
 * writing methods return this so calls can be chained.
 */
package com.welvitro.ready.dashboard.tiles;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CsvExporter implements Closeable{

    private FileWriter fw;
    /**
     * This stays false until the first field of a row is written, so no delimiter comes before
     * that field; endRow sets it back to false.
     */
    boolean lineStarted = false;
    private char delimiter = ',';

    public CsvExporter(String filename) throws IOException {
        fw = new FileWriter(filename);
    }

    public CsvExporter(File file) throws IOException {
        fw = new FileWriter(file);
    }

    public CsvExporter putValue(Object value) throws IOException {
        String sv = value == null ? "" : value.toString();
        // A null value writes an empty field. A field holding a quote, the delimiter, CR or LF is
        // wrapped in quotes with inner quotes doubled, so a"b becomes "a""b".
        if (sv.indexOf('\"') >=0 || sv.indexOf(delimiter) >=0 || sv.indexOf('\n') >=0 || sv.indexOf('\r') >=0) {
            sv = '\"' + sv.replaceAll("\"", "\"\"") + "\"";
        }
        if (lineStarted) {
            fw.append(delimiter);
        }
        fw.append(sv);
        lineStarted = true;
        return this;
    }

    public CsvExporter putAllValues(Object... values) throws IOException {
        for(Object value : values) {
            putValue(value);
        }
        return this;
    }

    public CsvExporter endRow() throws IOException {
        fw.append(System.lineSeparator());
        lineStarted = false;
        return this;
    }

    @Override
    public void close() throws IOException {
        fw.close();
    }
}
