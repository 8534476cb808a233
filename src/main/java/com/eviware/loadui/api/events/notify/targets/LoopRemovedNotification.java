/*
 * Reports that a loop was removed from a load scenario of a project, keeping the project id, the
 * scenario object and the removed loop's id.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;

public class LoopRemovedNotification implements LoadUINotification
{

	private String projectId;
	private LoadScenario scenario;
	/**
	 * Only the id of the removed loop is kept, not the loop object, unlike UpdateLoopNotification,
	 * which carries the LoadFlowContolItem itself.
	 */
	private String removedLoopId;
	
	public LoopRemovedNotification(String projectId, LoadScenario scenario, String removedLoopId){
		this.projectId = projectId;
		this.scenario = scenario;
		this.removedLoopId = removedLoopId;
	}
	
	
	public String getProjectId() {
		return projectId;
	}

	public LoadScenario getScenario() {
		return scenario;
	}
	
	public String getRemovedLoopId()
	{
		return removedLoopId;
	}
}
