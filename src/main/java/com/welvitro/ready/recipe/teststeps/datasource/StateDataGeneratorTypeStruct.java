package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated US state (Full, Abbreviated).
 */
public class StateDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String nameFormat;
}
