// Stand-in for the functional-test platform's file-dialog filters (no part holds the platform).
package com.eviware.x.impl.swing;

public class FileExtensionHelper {
    public static String[] getExcelAndCsvFileFilterExtensions() {
        return new String[]{".xls", ".xlsx", ".csv"};
    }

    public static String getExcelAndCSVFileFilterName() {
        return "Excel and CSV files (*.xls, *.xlsx, *.csv)";
    }
}
