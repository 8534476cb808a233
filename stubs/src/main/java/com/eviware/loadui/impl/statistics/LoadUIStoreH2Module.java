// Stand-in for the load engine's statistics store module: the global execution store (ExecutionManagerImpl), in memory.
package com.eviware.loadui.impl.statistics;

import com.google.inject.AbstractModule;
import com.eviware.loadui.api.statistics.store.ExecutionManager;

public class LoadUIStoreH2Module extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind( ExecutionManager.class ).to( ExecutionManagerImpl.class );
	}
}
