package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated name (Full, First, Last; gender Any, Male, Female).
 */
public class NameDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String nameType;
    public String gender;
}
