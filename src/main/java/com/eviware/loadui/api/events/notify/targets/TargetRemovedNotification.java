/*
 * Reports that a target was removed from a load scenario of a project, carrying the scenario
 * object and the removed target's id.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;

public class TargetRemovedNotification implements LoadUINotification
{

	private String projectId;
    private LoadScenario scenario;
    /**
     * The removed target is identified by id only; no LoadTarget object is carried.
     */
    private String removedTargetId;

    
	public TargetRemovedNotification(String projectId, LoadScenario scenario, String removedTargetId)
	{
	    this.projectId = projectId;
	    this.scenario = scenario;
	    this.removedTargetId = removedTargetId;
	}

	public String getProjectId() {
		return projectId;
	}

	public LoadScenario getScenario() {
		return scenario;
	}
	
	public String getRemovedTargetId()
	{
		return removedTargetId;
	}
}
