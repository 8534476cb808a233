package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated phone number; each X of the format is a digit.
 */
public class PhoneNumberDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String numberFormat;
}
