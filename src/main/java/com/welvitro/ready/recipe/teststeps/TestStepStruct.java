package com.welvitro.ready.recipe.teststeps;

import java.util.Map;

/**
 * A test step of a recipe: its type picks the kind of step, the rest configures it.
 */
public class TestStepStruct {
    public String type;
    public String name;
    public Map<String, Object> configuration;
}
