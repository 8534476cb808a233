package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated United States ZIP code.
 */
public class USZipCodeDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String codeFormat;
}
