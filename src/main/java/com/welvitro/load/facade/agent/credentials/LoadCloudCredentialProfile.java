package com.welvitro.load.facade.agent.credentials;

/**
 * A named set of cloud account credentials.
 */
public interface LoadCloudCredentialProfile
{
}
