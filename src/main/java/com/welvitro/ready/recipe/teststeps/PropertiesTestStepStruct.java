package com.welvitro.ready.recipe.teststeps;

import java.util.Map;

/**
 * A properties step ("Properties") holding the named values.
 */
public class PropertiesTestStepStruct extends TestStepStruct {
    public Map<String, String> properties;
}
