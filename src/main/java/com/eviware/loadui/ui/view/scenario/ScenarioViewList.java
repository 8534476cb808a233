package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.api.events.notify.scenario.LoadScenarioCreatedNotification;
import com.eviware.loadui.api.events.notify.scenario.LoadScenarioDeletedNotification;
import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

/**
 * The load view that createScenarioViewList of LoadUIViewFactory builds: each scenario of the load
 * test with the test's rate beside it, rebuilt when a scenario is added or removed.
 */
public class ScenarioViewList extends JPanel
{
	private final LoadTestFacade loadTestFacade;
	private final LoadUIViewFactory viewFactory;
	private ScenarioRateView lastScenarioRateView;

	@Inject
	public ScenarioViewList( @Assisted LoadTestFacade loadTestFacade, LoadUIViewFactory viewFactory )
	{
		super( new MigLayout( "wrap 2", "[grow, fill]8[]" ) );
		this.loadTestFacade = loadTestFacade;
		this.viewFactory = viewFactory;
		rebuild();
		ReadyApiCoreModule.getEventBus().register( this );
	}

	public ScenarioRateView getLastScenarioRateView()
	{
		return lastScenarioRateView;
	}

	@Handler
	public void onScenarioCreated( LoadScenarioCreatedNotification notification )
	{
		if( loadTestFacade.isMyProject( notification.getProjectId() ) )
			SwingUtilities.invokeLater( this::rebuild );
	}

	@Handler
	public void onScenarioDeleted( LoadScenarioDeletedNotification notification )
	{
		if( loadTestFacade.isMyProject( notification.getProjectId() ) )
			SwingUtilities.invokeLater( this::rebuild );
	}

	public void release()
	{
		ReadyApiCoreModule.getEventBus().unregister( this );
		releaseViews();
	}

	private void rebuild()
	{
		releaseViews();
		removeAll();
		lastScenarioRateView = null;
		for( Object scenario : loadTestFacade.getScenarios() )
		{
			LoadScenario loadScenario = ( LoadScenario )scenario;
			ScenarioView scenarioView = viewFactory.createLoadScenarioView( loadTestFacade, loadScenario, true,
					loadScenario.getName() );
			lastScenarioRateView = new ScenarioRateView( ReadyApiCoreModule.getEventBus(), loadTestFacade, this,
					scenarioView );
			add( scenarioView );
			add( lastScenarioRateView );
		}
		revalidate();
		repaint();
	}

	private void releaseViews()
	{
		for( Component component : getComponents() )
		{
			if( component instanceof ScenarioItem )
				( ( ScenarioItem )component ).release();
			else if( component instanceof ScenarioRateView )
				( ( ScenarioRateView )component ).release();
		}
	}
}
