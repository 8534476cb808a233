package com.welvitro.ready.recipe.teststeps;

/**
 * A Groovy script step ("Groovy").
 */
public class GroovyScriptTestStepStruct extends TestStepStruct {
    public String script;
}
