/*
 * Reuses the target and scenario payload of LoadTargetAbstractEvent as a command, adding no state;
 * the constructor only forwards the new target and its scenario.
 */
package com.eviware.loadui.api.events.command.targets;

import com.eviware.loadui.api.events.LoadTargetAbstractEvent;
import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class LoadTargetUpdateCommand extends LoadTargetAbstractEvent implements LoadUICommand
{
	public LoadTargetUpdateCommand( LoadTarget newTarget, LoadScenario scenario )
	{
		super( newTarget, scenario );
	}
}
