package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * Generated integers, random or sequential.
 */
public class IntegerDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public Long minimumValue;
    public Long maximumValue;
    public String generationMode;
    public Long incrementBy;
}
