package com.welvitro.ready.recipe.teststeps;

/**
 * Rows of a separated-text file.
 */
public class FileDataSourceStruct {
    public String file;
    public String separator;
    public String charset;
    public boolean trim;
    public boolean quotedValues;
}
