package com.welvitro.load.facade.agent;

import com.welvitro.load.facade.LoadScenario;

import java.util.List;

/**
 * Common contract for load agents. getAgentEnabled, getAvailable and getAgentReady are separate
 * flags; the interface states no rule linking them, so check implementations before treating one
 * as implying another.
 */
public interface AbstractLoadAgent {
    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant and
     * javac copies it into every class that reads it; after changing it, recompile those classes
     * or they keep the old port.
     */
    int DEFAULT_PORT = 1991;

    /**
     * @return id of this AgentItem
     */
    String getId();

    /**
     * Method returns set of scenarios(projects) associated with this LoadAgent
     * @return set of scenarios(projects) associated with this LoadAgent
     */
    List<LoadScenario> getScenarios();

    /**
     * Method returns name of Agent
     * @return name of Agent
     */
    String getName();

    /**
     * Returns status of the LoadAgent
     * @return status of the LoadAgent
     */
    boolean getAgentEnabled();

    /**
     * Set status of this LoadAgent
     * @param agentEnabled true or false status to be saved
     */
    void setAgentEnabled(boolean agentEnabled);

    /**
     * Method indicating if instantiated LoadAgent is available or not
     * @return true or false if LoadAgent instance is available or not
     */
    boolean getAvailable();

    /**
     * Method to identify if instantiated LoadAgent is ready to execute Load Tests
     * @return true or false if Agent is ready to execute Load Tests
     */
    boolean getAgentReady();

    /**
     * Method indicating if execution with this LoadAgent is in progress or not
     * @return true or false if execution with this LoadAgent is in progress
     */
    boolean isExecutionInProgress();

    /**
     * Method causes refresh for all associated scenarios(ReadyApi projects)
     */
    void refreshScenario();

    /**
     * Method called when any scenario's dependency is changed.
     */
    void refreshProjectDepends();

    /**
     * Method returns true or false if this LoadAgent has enabled scenarios(projects) associated with it
     * @return true or false if this Load Agent has enabled scenarios associated with it
     */
    boolean hasEnabledScenarios();
}
