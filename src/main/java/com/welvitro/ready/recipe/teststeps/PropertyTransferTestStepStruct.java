package com.welvitro.ready.recipe.teststeps;

/**
 * A property transfer step ("Property Transfer"): each transfer copies a property of a step to a
 * property of another.
 */
public class PropertyTransferTestStepStruct extends TestStepStruct {
    public TransferStruct[] transfers;

    public static class TransferStruct {
        public String sourceName;
        public String sourceProperty;
        public String targetName;
        public String targetProperty;
    }
}
