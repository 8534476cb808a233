package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * Generated real numbers, random or sequential.
 */
public class RealNumberDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public Double minimumValue;
    public Double maximumValue;
    public String generationMode;
    public Double incrementBy;
    public Integer decimalPlaces;
}
