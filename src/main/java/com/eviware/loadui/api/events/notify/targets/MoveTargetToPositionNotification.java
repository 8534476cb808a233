/*
 * Asks for a target in a scenario of a project to be moved to a new position, identifying all
 * three by String id and the position by an int.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.command.LoadUICommand;

/**
 * Despite its name, this type implements LoadUICommand rather than LoadUINotification, so it is
 * typed as a command, not a notification.
 */
public class MoveTargetToPositionNotification implements LoadUICommand {

	private String projectId;
	private String scenarioId;
	private String targetId;
	private int newTargetPosition;

	public MoveTargetToPositionNotification(String projectId, String scenarioId, String targetId, int newTargetPosition) {
		this.projectId = projectId;
		this.scenarioId = scenarioId;
		this.targetId = targetId;
		this.newTargetPosition = newTargetPosition;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getScenarioId(){
	    return scenarioId;
	}
	
	public String getTargetId() {
		return targetId;
	}

	public int getNewTargetPosition() {
		return newTargetPosition;
	}

}
