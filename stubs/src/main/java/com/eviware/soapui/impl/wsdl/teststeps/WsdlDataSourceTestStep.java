// Stand-in for the functional-test platform's data-source step: on each run it sets its properties
// (one a column) to the values of the next row of its data source (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.PathPropertyExternalDependency;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSourceContainer;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.UI.DataGeneratorDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DirectoryDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.GridDataSource;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStepResult;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WsdlDataSourceTestStep extends WsdlTestStep implements DataSourceContainer {
    public static final String GOTO_TARGET = "@gotoTarget";
    private List<String[]> rows;
    private int nextRow;

    public WsdlDataSourceTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/datasource.png");
    }

    private Element options() {
        return getConfig().getConfigElement();
    }

    private Element dataSourceElement(boolean create) {
        NodeList nodes = options().getElementsByTagName("dataSource");
        if (nodes.getLength() > 0) {
            return (Element) nodes.item(0);
        }
        return create ? (Element) options().appendChild(options().getOwnerDocument().createElement("dataSource")) : null;
    }

    /** Makes the data source of the type ("File", "Excel", "Grid", "Directory", "Data Generator") and returns it. */
    public DataSource setDataSource(String type) {
        Element element = dataSourceElement(false);
        if (element != null) {
            options().removeChild(element);
        }
        element = dataSourceElement(true);
        element.setAttribute("type", type);
        rows = null;
        return getDataSource();
    }

    public DataSource getDataSource() {
        Element element = dataSourceElement(false);
        if (element == null) {
            return null;
        }
        switch (element.getAttribute("type")) {
            case FileDataSource.TYPE:
                return new FileDataSource(this, element);
            case ExcelDataSource.TYPE:
                return new ExcelDataSource(this, element);
            case GridDataSource.TYPE:
                return new GridDataSource(this, element);
            case DirectoryDataSource.TYPE:
                return new DirectoryDataSource(this, element);
            case DataGeneratorDataSource.TYPE:
                return new DataGeneratorDataSource(this, element);
            default:
                throw new IllegalStateException("Unknown data source type " + element.getAttribute("type"));
        }
    }

    public void addProperties(List<String> names) {
        for (String name : names) {
            addProperty(name);
        }
    }

    public String getPropertyNameAt(int index) {
        return getPropertyNames()[index];
    }

    public List<ExternalDependency> getExternalDependencies() {
        DataSource dataSource = getDataSource();
        if (dataSource instanceof FileDataSource) {
            return Collections.singletonList(new PathPropertyExternalDependency(((FileDataSource) dataSource).getFileName(), ExternalDependency.Type.FILE));
        }
        if (dataSource instanceof ExcelDataSource) {
            return Collections.singletonList(new PathPropertyExternalDependency(((ExcelDataSource) dataSource).getFileName(), ExternalDependency.Type.FILE));
        }
        if (dataSource instanceof DirectoryDataSource) {
            return Collections.singletonList(new PathPropertyExternalDependency(((DirectoryDataSource) dataSource).getDirectory(), ExternalDependency.Type.FOLDER));
        }
        return new ArrayList<>();
    }

    private boolean flag(String name, boolean defaultValue) {
        return options().hasAttribute(name) ? Boolean.parseBoolean(options().getAttribute(name)) : defaultValue;
    }

    private void setFlag(String name, Object value) {
        options().setAttribute(name, String.valueOf(value));
    }

    public boolean isFailOnEmpty() {
        return flag("failOnEmpty", true);
    }

    public void setFailOnEmpty(boolean value) {
        setFlag("failOnEmpty", value);
    }

    public boolean isGotoLoopOnEmpty() {
        return flag("gotoLoopOnEmpty", false);
    }

    public void setGotoLoopOnEmpty(boolean value) {
        setFlag("gotoLoopOnEmpty", value);
    }

    public boolean isTrimValues() {
        return flag("trimValues", false);
    }

    public void setTrimValues(boolean value) {
        setFlag("trimValues", value);
    }

    public boolean isEntitizeValues() {
        return flag("entitizeValues", false);
    }

    public void setEntitizeValues(boolean value) {
        setFlag("entitizeValues", value);
    }

    public boolean isExpandProperties() {
        return flag("expandProperties", false);
    }

    public void setExpandProperties(boolean value) {
        setFlag("expandProperties", value);
    }

    public boolean isShared() {
        return flag("shared", false);
    }

    public void setShared(boolean value) {
        setFlag("shared", value);
    }

    public boolean isRestartShared() {
        return flag("restartShared", true);
    }

    public void setRestartShared(boolean value) {
        setFlag("restartShared", value);
    }

    public boolean isRestartOnRun() {
        return flag("restartOnRun", true);
    }

    public void setRestartOnRun(boolean value) {
        setFlag("restartOnRun", value);
    }

    public boolean isPreload() {
        return flag("preload", true);
    }

    public void setPreload(boolean value) {
        setFlag("preload", value);
    }

    public String getStartRow() {
        return options().hasAttribute("startRow") ? options().getAttribute("startRow") : "";
    }

    public void setStartRow(String value) {
        setFlag("startRow", value);
    }

    public String getEndRow() {
        return options().hasAttribute("endRow") ? options().getAttribute("endRow") : "";
    }

    public void setEndRow(String value) {
        setFlag("endRow", value);
    }

    /** Whether a row is left after the one handed on last. */
    public boolean hasNext() {
        return rows != null && nextRow < rows.size();
    }

    @Override
    public void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception {
        if (rows == null || isRestartOnRun() && testRunContext.getProperty(getId() + "@loaded") == null) {
            List<String[]> all = getDataSource() == null ? new ArrayList<>() : getDataSource().readRows(testRunContext);
            int start = getStartRow().isEmpty() ? 0 : Integer.parseInt(testRunContext.expand(getStartRow())) - 1;
            int end = getEndRow().isEmpty() ? all.size() : Math.min(all.size(), Integer.parseInt(testRunContext.expand(getEndRow())));
            rows = start < end ? new ArrayList<>(all.subList(Math.max(0, start), end)) : new ArrayList<>();
            nextRow = 0;
            testRunContext.setProperty(getId() + "@loaded", Boolean.TRUE);
        }
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        if (!hasNext()) {
            result.setStatus(isFailOnEmpty() && nextRow == 0 ? TestStepResult.TestStepStatus.FAILED : TestStepResult.TestStepStatus.OK);
            result.addMessage("No more rows");
        } else {
            String[] row = rows.get(nextRow++);
            List<TestProperty> properties = getPropertyList();
            for (int i = 0; i < properties.size(); i++) {
                String value = i < row.length ? row[i] : "";
                value = isTrimValues() ? value.trim() : value;
                value = isExpandProperties() ? testRunContext.expand(value) : value;
                value = isEntitizeValues() ? com.eviware.soapui.support.xml.XmlUtils.entitize(value) : value;
                properties.get(i).setValue(value);
            }
            result.setStatus(TestStepResult.TestStepStatus.OK);
            result.addMessage("Row " + nextRow + " of " + rows.size());
            Object target = testRunContext.removeProperty(getId() + GOTO_TARGET);
            if (target != null) {
                testRunner.gotoStepByName(String.valueOf(target));
            }
        }
        result.stopTimer();
        return result;
    }
}
