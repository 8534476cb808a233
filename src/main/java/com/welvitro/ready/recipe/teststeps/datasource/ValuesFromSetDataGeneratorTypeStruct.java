package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * Values taken from a set, random or sequential.
 */
public class ValuesFromSetDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String[] values;
    public String generationMode;
}
