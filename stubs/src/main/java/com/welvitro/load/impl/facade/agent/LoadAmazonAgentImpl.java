// Stand-in for the load engine's cloud agent (machines that a cloud provider starts and bills for;
// not rebuilt): it keeps the agent's settings and scenarios, but no provider is reachable, so it
// never starts an instance.
package com.welvitro.load.impl.facade.agent;

import com.eviware.loadui.api.model.AgentItem;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2Provider;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.agent.AgentLaunchException;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.facade.agent.credentials.LoadCloudCredentialProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LoadAmazonAgentImpl implements LoadCloudAgent {
    public static final String DEFAULT_PUBLIC_IMAGE_NAME = "load-agent";

    private final String id = UUID.randomUUID().toString();
    private final List<LoadScenario> scenarios = new ArrayList<>();
    private final Set<LoadScenario> disabledScenarios = new HashSet<>();
    private String name;
    private String regionId;
    private String region;
    private String zone;
    private String image;
    private String instanceType;
    private LoadCloudCredentialProfile credentialProfile;
    private int numberOfAgents = 1;
    private int port = DEFAULT_PORT;
    private boolean agentEnabled;
    private boolean startAbortedByUser;
    private boolean terminated = true;

    /** The provider's id of the named machine image. */
    public static String getImageIDByName(String imageName, AmazonEC2Provider provider) throws IOException {
        provider.getDefaultRegionInfo();
        return imageName;
    }

    public void setRegion(String regionId, String region) {
        this.regionId = regionId;
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegion() {
        return region;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }

    public String getInstanceType() {
        return instanceType;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getProviderName() {
        return "Amazon EC2";
    }

    @Override
    public void setCredentialProfile(LoadCloudCredentialProfile credentialProfile) {
        this.credentialProfile = credentialProfile;
    }

    @Override
    public LoadCloudCredentialProfile getCredentialProfile() {
        return credentialProfile;
    }

    @Override
    public int getNumberOfAgents() {
        return numberOfAgents;
    }

    @Override
    public void setNumberOfAgents(int numberOfAgents) {
        this.numberOfAgents = numberOfAgents;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public List<LoadScenario> getScenarios() {
        return Collections.unmodifiableList(scenarios);
    }

    @Override
    public void addScenario(LoadScenario scenario) {
        if (!scenarios.contains(scenario)) {
            scenarios.add(scenario);
        }
    }

    @Override
    public void removeScenario(String scenarioName) {
        scenarios.removeIf(scenario -> scenario.getName().equals(scenarioName));
    }

    @Override
    public void setScenarioEnabled(LoadScenario scenario, boolean enabled) {
        if (enabled) {
            disabledScenarios.remove(scenario);
        } else {
            disabledScenarios.add(scenario);
        }
    }

    @Override
    public boolean getScenarioEnabled(LoadScenario scenario) {
        return scenarios.contains(scenario) && !disabledScenarios.contains(scenario);
    }

    @Override
    public boolean hasEnabledScenarios() {
        return scenarios.stream().anyMatch(this::getScenarioEnabled);
    }

    @Override
    public boolean getAgentEnabled() {
        return agentEnabled;
    }

    @Override
    public void setAgentEnabled(boolean agentEnabled) {
        this.agentEnabled = agentEnabled;
    }

    /** No provider is reachable, so the agent is never available or ready. */
    @Override
    public boolean getAvailable() {
        return false;
    }

    @Override
    public boolean getAgentReady() {
        return false;
    }

    @Override
    public boolean isExecutionInProgress() {
        return false;
    }

    @Override
    public void refreshScenario() {
    }

    @Override
    public void refreshProjectDepends() {
    }

    @Override
    public void spinUpAgent() throws AgentLaunchException {
        throw new AgentLaunchException("No cloud provider is reachable: cloud agents are not available.", null);
    }

    @Override
    public boolean terminateAgent(boolean forceCancel) {
        terminated = true;
        return true;
    }

    @Override
    public void connectInstances() {
    }

    @Override
    public boolean isInstanceStarted(int instance) {
        return false;
    }

    @Override
    public boolean areAllInstancesStarted() {
        return false;
    }

    @Override
    public boolean getStartAbortedByUser() {
        return startAbortedByUser;
    }

    @Override
    public void setStartAbortedByUser(boolean isAborted) {
        startAbortedByUser = isAborted;
    }

    @Override
    public String getInstanceURL(int instanceOrdinal) {
        return null;
    }

    @Override
    public List<AgentItem> getRunningAgents() {
        return Collections.emptyList();
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    @Override
    public void setTerminated(boolean isTerminated) {
        terminated = isTerminated;
    }

    @Override
    public boolean isInstantiatedAgent(String agentName) {
        return false;
    }
}
