// Stand-in for the functional-test platform's file-dialog filters (no part holds the platform). The
// "С" in getExcelAndСsvFileFilterExtensions is the Cyrillic letter its callers write.
package com.eviware.x.impl.swing;

public class FileExtensionHelper {
    public static String[] getExcelAndСsvFileFilterExtensions() {
        return new String[]{".xls", ".xlsx", ".csv"};
    }

    public static String getExcelAndCSVFileFilterName() {
        return "Excel and CSV files (*.xls, *.xlsx, *.csv)";
    }
}
