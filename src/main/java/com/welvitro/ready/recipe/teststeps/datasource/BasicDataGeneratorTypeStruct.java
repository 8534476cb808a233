package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated column with no settings (city, country, e-mail, social security number, street address, guid).
 */
public class BasicDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
}
