package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A column of one given value.
 */
public class CustomStringDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String value;
}
