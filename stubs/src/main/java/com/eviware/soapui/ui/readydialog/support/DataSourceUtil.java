// Stand-in for the functional-test platform's helper of the data-driven dialogs (no part holds the
// platform): sets a data-source step's source from a file, reads its column names, and joins the
// step and a loop around the steps of its test case.
package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSourceContainer;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSourceUtil {

    /** An Excel source for .xls and .xlsx files, a comma-separated file source for any other. */
    public static void initDataSourceByFileExtension(WsdlDataSourceTestStep step, String filePath) {
        String name = filePath.toLowerCase();
        if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            initExcelDataSource(step, filePath);
        } else {
            ((FileDataSource) step.setDataSource(FileDataSource.TYPE)).setFileName(filePath);
        }
    }

    public static void initExcelDataSource(WsdlDataSourceTestStep step, String filePath) {
        ((ExcelDataSource) step.setDataSource(ExcelDataSource.TYPE)).setFileName(filePath);
    }

    /**
     * Sets the source by the file's extension and returns the values of the file's first row as
     * column names; the rows handed on then start after it.
     */
    public static List<String> importDataSourcePropertiesNames(WsdlDataSourceTestStep step, String filePath) throws Exception {
        initDataSourceByFileExtension(step, filePath);
        List<String[]> rows = step.getDataSource().readRows(null);
        if (rows.isEmpty()) {
            throw new Exception("No column names in " + filePath);
        }
        step.setStartRow("2");
        List<String> names = new ArrayList<>();
        for (String name : rows.get(0)) {
            names.add(name.trim());
        }
        return names;
    }

    /** Gives each property the value of the first row that the step will hand on. */
    public static void exportPropertiesValues(DataSourceContainer container) throws Exception {
        WsdlDataSourceTestStep step = (WsdlDataSourceTestStep) container;
        List<String[]> rows = step.getDataSource().readRows(null);
        int first = step.getStartRow().isEmpty() ? 0 : Integer.parseInt(step.getStartRow()) - 1;
        if (first >= rows.size()) {
            return;
        }
        List<String> row = Arrays.asList(rows.get(first));
        List<TestProperty> properties = step.getPropertyList();
        for (int i = 0; i < properties.size() && i < row.size(); i++) {
            properties.get(i).setValue(row.get(i));
        }
    }

    public static void moveDataSourceBeforeTestStep(WsdlDataSourceTestStep step, String testStepName) {
        WsdlTestCase testCase = step.getTestCase();
        int index = testCase.getIndexOfTestStep(step);
        int target = testCase.getTestStepIndexByName(testStepName);
        if (target < 0) {
            throw new IllegalArgumentException("No test step " + testStepName);
        }
        int newIndex = index < target ? target - 1 : target;
        if (newIndex != index) {
            testCase.moveTestStep(index, newIndex - index);
        }
    }

    /** A loop step at the end of the test case that goes back to the source, and from it to the target step. */
    public static WsdlDataSourceLoopTestStep createAndConfigureDataSourceLoopTestStep(WsdlDataSourceTestStep step, String targetStepName) {
        WsdlTestCase testCase = step.getTestCase();
        String name = step.getName() + " Loop";
        for (int i = 2; testCase.getTestStepByName(name) != null; i++) {
            name = step.getName() + " Loop " + i;
        }
        WsdlDataSourceLoopTestStep loop = (WsdlDataSourceLoopTestStep) testCase.addTestStep("datasourceloop", name);
        loop.setDataSourceStep(step.getName());
        loop.setTargetStep(targetStepName);
        return loop;
    }
}
