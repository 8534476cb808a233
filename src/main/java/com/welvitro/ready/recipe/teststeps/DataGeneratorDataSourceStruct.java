package com.welvitro.ready.recipe.teststeps;

/**
 * Generated rows: how many, and one generator a property.
 */
public class DataGeneratorDataSourceStruct {
    public int numberOfRows;
    public DataGeneratorTypeStruct[] dataGenerators;
}
