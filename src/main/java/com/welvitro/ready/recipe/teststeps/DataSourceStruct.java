package com.welvitro.ready.recipe.teststeps;

import java.util.List;
import java.util.Map;

/**
 * The source of a data source step: a grid, a data generator, an Excel or a separated-text file.
 */
public class DataSourceStruct {
    public Map<String, List<String>> grid;
    public DataGeneratorDataSourceStruct dataGen;
    public ExcelDataSourceStruct excel;
    public FileDataSourceStruct file;
    public String[] properties;
}
