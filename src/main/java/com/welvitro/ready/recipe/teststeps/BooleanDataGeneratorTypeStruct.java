package com.welvitro.ready.recipe.teststeps;

/**
 * A generated boolean column, shown as format ("True/False", "Yes/No", "1/0").
 */
public class BooleanDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String format;
}
