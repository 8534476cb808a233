package com.welvitro.ready.recipe.teststeps;

/**
 * A delay step ("Delay"): waits the milliseconds of delay.
 */
public class DelayTestStepStruct extends TestStepStruct {
    public int delay;
}
