package com.welvitro.ready.recipe.teststeps;

/**
 * A REST request step ("REST Request").
 */
public class RestTestRequestStepStruct extends HttpTestRequestStepStruct {
}
