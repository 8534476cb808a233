/*
 * Declares operations on a collection of cloud load agents: initializing it, reading its
 * credentials, listing agents, creating one for the Amazon provider and deleting one.
 */
package com.welvitro.load.facade.agent;

import com.welvitro.load.facade.agent.credentials.LoadCloudCredentials;

import java.util.List;

public interface LoadCloudAgents {

    void initialize();

    LoadCloudCredentials getCredentials();

    List<LoadCloudAgent> getAgentList();

    LoadCloudAgent createCloudAgentForAmazonProvider();

    void deleteAgent(LoadCloudAgent agentToDelete);

    boolean needToSpinAgents();
}
