// Stand-in for the functional-test platform's Excel data sink: adds a row to a worksheet of the
// workbook (the template file when one is given) and saves it to the output file, with Apache POI
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ExcelDataSink extends DataSink {
    public static final String TYPE = "Excel";

    public ExcelDataSink(Element config) {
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

    public String getOutFileName() {
        return get("outFileName") != null ? get("outFileName") : getFileName();
    }

    public void setOutFileName(String outFileName) {
        set("outFileName", outFileName);
    }

    public void writeRow(String[] names, String[] values, PropertyExpansionContext context) throws Exception {
        File out = new File(context.expand(getOutFileName()));
        File source = out.exists() ? out : getFileName() == null ? null : new File(context.expand(getFileName()));
        Workbook workbook;
        if (source != null && source.exists()) {
            try (InputStream in = new FileInputStream(source)) {
                workbook = WorkbookFactory.create(in);
            }
        } else {
            workbook = new XSSFWorkbook();
        }
        try (Workbook book = workbook) {
            Sheet sheet = book.getNumberOfSheets() == 0 ? book.createSheet("Sheet1") : book.getSheetAt(0);
            if (sheet.getPhysicalNumberOfRows() == 0) {
                Row header = sheet.createRow(0);
                for (int i = 0; i < names.length; i++) {
                    header.createCell(i).setCellValue(names[i]);
                }
            }
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            for (int i = 0; i < values.length; i++) {
                row.createCell(i).setCellValue(values[i]);
            }
            try (FileOutputStream stream = new FileOutputStream(out)) {
                book.write(stream);
            }
        }
    }
}
