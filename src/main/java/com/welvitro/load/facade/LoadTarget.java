package com.welvitro.load.facade;

/**
 * What a virtual user of a scenario runs.
 */
public interface LoadTarget
{
	String getId();
}
