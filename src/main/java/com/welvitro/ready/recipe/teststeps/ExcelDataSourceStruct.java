package com.welvitro.ready.recipe.teststeps;

/**
 * Rows of a worksheet of an Excel file.
 */
public class ExcelDataSourceStruct {
    public String file;
    public String worksheet;
    public String startAtCell;
    public boolean ignoreEmpty;
}
