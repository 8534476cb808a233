package com.welvitro.load.facade.agent;

/**
 * An agent on a machine that the load test reaches directly, not through a cloud provider.
 */
public interface LoadLocalAgent extends AbstractLoadAgent
{
}
