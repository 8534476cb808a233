// Stand-in for the functional-test platform's file data sink: appends a separated line a row,
// after a header line of the names (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FileDataSink extends DataSink {
    public static final String TYPE = "File";

    public FileDataSink(Element config) {
        super(config);
    }

    public String getType() {
        return TYPE;
    }

    public String getFileName() {
        return get("fileName");
    }

    public void setFileName(String fileName) {
        set("fileName", fileName);
    }

    public void writeRow(String[] names, String[] values, PropertyExpansionContext context) throws Exception {
        File file = new File(context.expand(getFileName()));
        String separator = get("separator") == null ? "," : get("separator");
        StringBuilder text = new StringBuilder();
        if (!file.exists()) {
            text.append(String.join(separator, names)).append('\n');
        }
        text.append(String.join(separator, values)).append('\n');
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
