package com.welvitro.load.facade;

import com.eviware.loadui.api.model.SceneItem;

import java.util.List;

/**
 * A scenario of a load test: its targets, run in order by each virtual user, and its profile.
 */
public interface LoadScenario
{
	String getId();

	String getName();

	LoadTestFacade getLoadTestFacade();

	SceneItem getSceneItem();

	LoadProfile getLoadProfile();

	/**
	 * Replaces the profile with a new one of that type.
	 */
	void selectProfile( LoadProfileType profileType );

	List<LoadTarget> getLoadTargets();

	/**
	 * The targets that may still be added.
	 */
	List<LoadTarget> getAvailableTargets();

	int getTargetIndex( LoadTarget target );

	List<LoadFlowContolItem> getFlowContols();

	List<LoadLoggingItem> getLoggingItems();
}
