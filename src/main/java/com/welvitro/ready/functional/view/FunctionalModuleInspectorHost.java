/*
 * Shows and hides a single inspector panel in the desktop of the functional module's root panel,
 * and keeps that Swing work on the event dispatch thread. showInspector wraps the given panel and
 * installs it as the desktop's inspector content, after first hiding and releasing whatever was
 * shown before. hideInspector does the same teardown and then posts a notification naming the item
 * that had been inspected. The current component and the inspected item are shared state that is
 * set together on show and cleared together on release. The module GUI is cast to SimpleModuleGui,
 * and its component to ClassicModulePanel.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.InspectorPanelWrapper;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.module.ModuleGui;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.ready.ui.inspector.InspectorPanelHiddenNotification;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionalModuleInspectorHost implements InspectorHost
{
	private static final String ERROR_UNABLE_TO_DISPLAY_AN_INSPECTOR = "Unable to display an inspector";
	private static final String ERROR_UNABLE_TO_HIDE_INSPECTOR = "Unable to hide inspector";
	private static final MessageSupport messages = MessageSupport.getMessages( FunctionalModuleGui.class );
	private static Logger logger = LoggerFactory.getLogger( FunctionalModuleInspectorHost.class );

	private ModuleGui moduleGui;

	private ReadyApiEventBus eventBus;

	private JComponent currentComponent;

	private Object inspectedItem;

	public FunctionalModuleInspectorHost( ModuleGui moduleGui, ReadyApiEventBus eventBus )
	{
		this.moduleGui = moduleGui;
		this.eventBus = eventBus;
	}

	/**
	 * Releases the shown component if it is Releasable, then forgets both it and its item, so
	 * getInspectedItem returns null until the next successful show.
	 */
	private void releaseCurrentInspector()
	{
		if( currentComponent instanceof Releasable )
		{
			( ( Releasable )currentComponent ).release();
		}

		currentComponent = null;
		inspectedItem = null;
	}

	private void hideInspectors()
	{
		// Without a root component there is no desktop to reach, so nothing is hidden and the
		// current component and item are kept.
		if( ( ( SimpleModuleGui )moduleGui ).hasRootComponent() )
		{
			SoapUIDesktop desktop = getDesktop();
			desktop.hideInspectors();

			releaseCurrentInspector();
		}
	}

	private void doUpdateInspector( String inspectorTitle, Object inspectedItem, InspectorPanel inspectorPanel )
	{
		// Hiding first releases the previous component before a new one replaces it, so a null
		// panel simply clears the inspector.
		hideInspectors();

		if( inspectorPanel == null )
		{
			return;
		}

		if( ( ( SimpleModuleGui )moduleGui ).hasRootComponent() )
		{
			// The close callback marks the inspector closed on the desktop and runs the same
			// teardown as hideInspector, but posts no hidden notification.
			JComponent inspectorComponent = new InspectorPanelWrapper(  inspectorPanel, new Runnable()
			{
				@Override
				public void run()
				{
					getDesktop().setInspectorClosed( true );
					hideInspectors();
				}
			} );

			SoapUIDesktop desktop = getDesktop();
			desktop.setInspectorContent( inspectorTitle, inspectorComponent );

			this.currentComponent = inspectorComponent;
			this.inspectedItem = inspectedItem;
		}
	}

	private ClassicModulePanel getRootComponent()
	{
		return ( ClassicModulePanel )moduleGui.getComponent();
	}

	private SoapUIDesktop getDesktop()
	{
		ClassicModulePanel rootPanel = getRootComponent();
		return rootPanel.getDesktop();
	}

	@Override
	public void hideInspector()
	{
		// This is captured before hiding, because hideInspectors clears inspectedItem and the
		// notification must name the item that was on screen.
		Object hiddenItem = inspectedItem;

		if( SwingUtilities.isEventDispatchThread() )
		{
			hideInspectors();
		}
		else
		{
			try
			{
				// invokeAndWait blocks until the teardown has run, so the state is cleared before
				// this method returns; a failure is only logged.
				SwingUtilities.invokeAndWait( new Runnable()
				{
					public void run()
					{
						hideInspectors();
					}
				} );
			}
			catch( Throwable t )
			{
				logger.error( ERROR_UNABLE_TO_HIDE_INSPECTOR, t );
			}
		}

		// Only model items produce a notification, and it is posted even when hiding failed or
		// there was no root component to hide.
		if( hiddenItem instanceof ModelItem )
		{
			eventBus.postAsync( new InspectorPanelHiddenNotification( ( ( ModelItem )hiddenItem ) ) );
		}
	}

	public void showEmptyInspector()
	{
		hideInspector();
	}

	public void showInspector( final InspectorPanel inspectorPanel )
	{
		// The panel supplies both the title and the inspected item, which is its source.
		final String inspectorTitle = inspectorPanel.getLabel();
		final Object inspectorPanelSource = inspectorPanel.getSource();

		showInspector( inspectorTitle, inspectorPanelSource, inspectorPanel );
	}

	public void showInspector( final String inspectorTitle, final Object inspectedItem, final InspectorPanel inspectorPanel )
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			doUpdateInspector( inspectorTitle, inspectedItem, inspectorPanel );
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait( new Runnable()
				{
					public void run()
					{
						doUpdateInspector( inspectorTitle, inspectedItem, inspectorPanel );
					}
				} );
			}
			catch( Throwable t )
			{
				logger.error( ERROR_UNABLE_TO_DISPLAY_AN_INSPECTOR, t );
			}
		}
	}

	public Object getInspectedItem()
	{
		return inspectedItem;
	}
}
