// Stand-in for the functional-test platform's file data source: rows of a separated text file
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileDataSource extends DataSource {
    public static final String TYPE = "File";

    public FileDataSource(WsdlDataSourceTestStep step, Element config) {
        super(step, config);
    }

    public String getType() {
        return TYPE;
    }

    public String getFileName() {
        return get("fileName", null);
    }

    public void setFileName(String fileName) {
        set("fileName", fileName);
    }

    public void setSeparator(String separator) {
        set("separator", separator);
    }

    public void setCharset(String charset) {
        set("charset", charset);
    }

    public void setQuoted(boolean quoted) {
        set("quoted", quoted);
    }

    public void setTrim(boolean trim) {
        set("trim", trim);
    }

    public List<String[]> readRows(PropertyExpansionContext context) throws Exception {
        File file = new File(PathUtils.expandPath(getFileName(), getStep(), context));
        String separator = get("separator", ",");
        boolean quoted = Boolean.parseBoolean(get("quoted", "false"));
        boolean trim = Boolean.parseBoolean(get("trim", "false"));
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), Charset.forName(get("charset", "UTF-8")))) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split(java.util.regex.Pattern.quote(separator), -1);
            for (int i = 0; i < values.length; i++) {
                String value = trim ? values[i].trim() : values[i];
                if (quoted && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                values[i] = value;
            }
            rows.add(values);
        }
        return rows;
    }
}
