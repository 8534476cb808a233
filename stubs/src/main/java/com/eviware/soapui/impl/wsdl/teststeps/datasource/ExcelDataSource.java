// Stand-in for the functional-test platform's Excel data source: rows of a worksheet from a start
// cell, read with Apache POI (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExcelDataSource extends DataSource {
    public static final String TYPE = "Excel";

    public ExcelDataSource(WsdlDataSourceTestStep step, Element config) {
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

    public void setWorksheet(String worksheet) {
        set("worksheet", worksheet);
    }

    public void setStartCell(String startCell) {
        set("startCell", startCell);
    }

    public void setIgnoreEmpty(boolean ignoreEmpty) {
        set("ignoreEmpty", ignoreEmpty);
    }

    public List<String[]> readRows(PropertyExpansionContext context) throws Exception {
        List<String[]> rows = new ArrayList<>();
        CellReference start = new CellReference(get("startCell", "A1"));
        boolean ignoreEmpty = Boolean.parseBoolean(get("ignoreEmpty", "false"));
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(new File(PathUtils.expandPath(getFileName(), getStep(), context)))) {
            String worksheet = get("worksheet", null);
            Sheet sheet = worksheet == null ? workbook.getSheetAt(0) : workbook.getSheet(worksheet);
            for (int r = start.getRow(); r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                String[] values = new String[Math.max(0, row.getLastCellNum() - start.getCol())];
                boolean empty = true;
                for (int c = 0; c < values.length; c++) {
                    values[c] = formatter.formatCellValue(row.getCell(c + start.getCol()));
                    empty &= values[c].isEmpty();
                }
                if (!(ignoreEmpty && empty)) {
                    rows.add(values);
                }
            }
        }
        return rows;
    }
}
