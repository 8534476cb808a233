// Stand-in for the functional-test platform's directory data source: one row a file of a folder,
// holding the file's content (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryDataSource extends DataSource {
    public static final String TYPE = "Directory";

    public DirectoryDataSource(WsdlDataSourceTestStep step, Element config) {
        super(step, config);
    }

    public String getType() {
        return TYPE;
    }

    public String getDirectory() {
        return get("directory", null);
    }

    public void setDirectory(String directory) {
        set("directory", directory);
    }

    public List<String[]> readRows(PropertyExpansionContext context) throws Exception {
        List<String[]> rows = new ArrayList<>();
        File[] files = new File(PathUtils.expandPath(getDirectory(), getStep(), context)).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                rows.add(new String[]{new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)});
            }
        }
        return rows;
    }
}
