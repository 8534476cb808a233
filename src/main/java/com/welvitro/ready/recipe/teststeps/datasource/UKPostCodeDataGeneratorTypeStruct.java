package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated United Kingdom postcode.
 */
public class UKPostCodeDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String codeFormat;
}
