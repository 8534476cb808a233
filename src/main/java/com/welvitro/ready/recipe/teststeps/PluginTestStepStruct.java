package com.welvitro.ready.recipe.teststeps;

/**
 * A step of a type that a plug-in provides; its configuration goes to the plug-in.
 */
public class PluginTestStepStruct extends TestStepStruct {
}
