package com.welvitro.load.facade;

/**
 * The transaction logging of one target.
 */
public interface LoadLoggingItem
{
	LoadTarget getTarget();
}
