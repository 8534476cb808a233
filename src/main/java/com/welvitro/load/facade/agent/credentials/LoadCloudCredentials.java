package com.welvitro.load.facade.agent.credentials;

/**
 * The cloud credential profiles of a load test.
 */
public interface LoadCloudCredentials
{
}
