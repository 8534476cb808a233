// Stand-in for the load engine's cloud agents of a load test (a cloud provider's machines; not
// rebuilt): the agents that the user set up, none of which can start (see LoadAmazonAgentImpl).
package com.welvitro.load.impl.facade.agent;

import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.facade.agent.LoadCloudAgents;
import com.welvitro.load.facade.agent.credentials.LoadCloudCredentials;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadCloudAgentsImpl implements LoadCloudAgents {
    private final List<LoadCloudAgent> agents = new CopyOnWriteArrayList<>();
    private final LoadCloudCredentials credentials = new LoadCloudCredentials() {
    };

    @Override
    public void initialize() {
    }

    @Override
    public LoadCloudCredentials getCredentials() {
        return credentials;
    }

    @Override
    public List<LoadCloudAgent> getAgentList() {
        return agents;
    }

    @Override
    public LoadCloudAgent createCloudAgentForAmazonProvider() {
        LoadAmazonAgentImpl agent = new LoadAmazonAgentImpl();
        agents.add(agent);
        return agent;
    }

    @Override
    public void deleteAgent(LoadCloudAgent agentToDelete) {
        agents.remove(agentToDelete);
    }

    /** True while an enabled agent with enabled scenarios has no started instance. */
    @Override
    public boolean needToSpinAgents() {
        return agents.stream().anyMatch(agent -> agent.getAgentEnabled() && agent.hasEnabledScenarios()
                && !agent.areAllInstancesStarted());
    }
}
