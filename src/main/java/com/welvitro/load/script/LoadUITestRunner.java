package com.welvitro.load.script;

/**
 * The runner of a load test as its setup and teardown scripts name it (the script variable
 * loadTestRunner).
 */
public interface LoadUITestRunner
{
}
