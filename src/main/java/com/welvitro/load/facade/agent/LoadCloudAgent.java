package com.welvitro.load.facade.agent;

import com.eviware.loadui.api.model.AgentItem;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.agent.credentials.LoadCloudCredentialProfile;

import java.util.List;

/**
 * Cloud-hosted agent: adds provider, credentials, instance count and port to the base contract,
 * plus the lifecycle spinUpAgent, connectInstances and terminateAgent. Only spinUpAgent declares a
 * checked exception (AgentLaunchException); terminateAgent reports its outcome as a boolean
 * instead.
 */
public interface LoadCloudAgent extends AbstractLoadAgent {

    /**
     * Provider label of this agent; LoadCloudAgents declares a factory only for the Amazon
     * provider.
     */
    String getProviderName();

    void setCredentialProfile(LoadCloudCredentialProfile credentialProfile);

    /**
     * How many instances to start. Instance-level queries (isInstanceStarted, getInstanceURL) take
     * a number or ordinal, and this interface fixes no base or range for it.
     */
    int getNumberOfAgents();

    void setNumberOfAgents(int numberOfAgents);

    /**
     * No default port is set here; DEFAULT_PORT from AbstractLoadAgent is reachable but this
     * interface does not tie it to setPort.
     */
    void setPort(int port);

    int getPort();

    /**
     * Only this subtype makes the name writable; AbstractLoadAgent exposes getName alone.
     */
    void setName(String name);

    LoadCloudCredentialProfile getCredentialProfile();

    /**
     * Method returns set of scenarios(projects) associated with this LoadAgent
     *
     * @return set of scenarios(projects) associated with this LoadAgent
     */
    @Override
    List<LoadScenario> getScenarios();

    /**
     * Method adds passed scenario(projects) to be associated with this LoadAgent
     *
     * @param scenario to be associated with this LoadAgent
     */
    void addScenario(LoadScenario scenario);

    /**
     * Method removes scenario(projects) with passed name and associated with this LoadAgent
     *
     * @param scenarioName name of scenario that needs to be removed and disassociated with this LoadAgent
     */
    void removeScenario(String scenarioName);

    /**
     * Sets the enabled state of LoadScenario associated with this Agent:
     * enabled=true when Scenario is ready for execution and disabled when it's not ready(because
     * agent doesn't have one or more instances ready) or disabled through UI
     */
    void setScenarioEnabled(LoadScenario scenario, boolean enabled);

    /**
     * Returns the enabled state of LoadScenario associated with this Agent:
     * state=true when Scenario is ready for execution and state=false when it's not ready(because
     * agent doesn't have one or more instances ready) or disabled through UI
     */
    boolean getScenarioEnabled(LoadScenario scenario);

    /**
     * Method causes Load Agent to start and initialize new agent(s)
     */
    void spinUpAgent() throws AgentLaunchException;

    /**
     * Method causes Load Agent to cancel and terminate agent(s)
     *
     * @param forceCancel whether agents that are still spinning up are cancelled by force
     */
    boolean terminateAgent(boolean forceCancel);

    /**
     * Method starts listening for instantiated Agents to make connection to the Agent instance and be able to start executions on it
     */
    void connectInstances();

    /**
     * Method to find if specific Agent instance is already started
     *
     * @param instance number of specific instance
     */
    boolean isInstanceStarted(int instance);

    /**
     * Method returns whether all instances are successfully started or not
     */
    boolean areAllInstancesStarted();

    /**
     * Method returns if Spinning Up of new Agents was aborted by user
     */
    boolean getStartAbortedByUser();

    /**
     * Sets if Spinning Up of new Agents was aborted by user
     */
    void setStartAbortedByUser(boolean isAborted);

    /**
     * Method to get provider-specific url for single agent instance
     *
     * @param instanceOrdinal ordinal number of instance to query to
     */
    String getInstanceURL(int instanceOrdinal);

    /**
     * Returns list of already spinned up agents
     *
     * @return List<AgentItem> of already spinned up agents
     */
    List<AgentItem> getRunningAgents();

    /**
     * Method to get info on whether cloud agents instances are stopped completely
     */
    boolean isTerminated();

    /**
     * Sets whether the cloud agents instances are completely stopped
     */
    void setTerminated(boolean isTerminated);

    /**
     * Return true if inputted name is one of the created Agents
     *
     * @param agentName name of agent that needs to be checked for existence in instantiated Agents
     */
    boolean isInstantiatedAgent(String agentName);
}
