package com.welvitro.ready.recipe.teststeps;

/**
 * A generated column: its type picks the generator, its values repeat duplicationFactor times.
 */
public class DataGeneratorTypeStruct {
    public String type;
    public String propertyName;
    public int duplicationFactor;
}
