/*
 * Shows a dialog that asks whether to run the load test now or add an agent, offering the two
 * choices as box selectors joined in one selector group. A property-change listener on that group
 * acts on whichever selector reports selected. Running starts the test through the facade, closes
 * the dialog and records an analytics action. Adding an agent first asks the named license service
 * whether the license is valid. If it is not, a trial dialog opens on top and this dialog stays
 * open; if it is, this dialog closes and an agent dialog opens with the same facade, event bus and
 * discovery given to the constructor.
 */
package com.eviware.loadui.ui.view.test;

import com.eviware.loadui.api.discovery.AgentDiscovery;
import com.eviware.loadui.ui.view.agent.AddAnyAgentDialog;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.name.Names;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.BoxSelector;
import com.welvitro.ready.ui.BoxSelectorGroup;
import com.welvitro.ready.ui.dialogs.ReadyApiBaseDialog;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class RunLoadTestOrAddAgentDialog extends ReadyApiBaseDialog
{
	private static final MessageSupport messages = MessageSupport.getMessages( RunLoadTestOrAddAgentDialog.class );
	/**
	 * Scaled from a 600 by 365 base, so the dialog keeps its proportions on high-density screens.
	 */
	private static final Dimension PREFERRED_SIZE = ScreenHelper.getScaledDimension( 600, 365 );

	/**
	 * These three are only stored here; the listener uses them to start the test or hand them on
	 * to the agent dialog.
	 */
	private LoadTestFacade loadTestFacade;
	private ReadyApiEventBus eventBus;
	private AgentDiscovery agentDiscovery;

	/**
	 * Both selectors are assigned in buildContent and read by the listener, so they stay null
	 * until the content is built.
	 */
	private BoxSelector<String> runTestButton;
	private BoxSelector<String> addAgentButton;

	public RunLoadTestOrAddAgentDialog( final LoadTestFacade loadTestFacade, final ReadyApiEventBus eventBus,
			final AgentDiscovery agentDiscovery )
	{
		super( messages.get( "RunTestOrAddAgentDialog.DialogTitle" ), PREFERRED_SIZE );
		this.loadTestFacade = loadTestFacade;
		this.eventBus = eventBus;
		this.agentDiscovery = agentDiscovery;
	}

	@Override
	public JComponent buildContent()
	{
		// One centred column where each component wraps to its own row, with gaps of 8, 8 and 16
		// pixels above the first three rows.
		JPanel rootPanel = new JPanel( new MigLayout( "wrap 1,fillx", "8[center]0", "8[]8[]16[]push[]0" ) );

		JLabel titleLabel = new JLabel( messages.get( "RunTestOrAddAgentDialog.Caption", 0 ) );
		titleLabel.setFont( GlobalStyles.bigTitleFont() );
		titleLabel.setForeground( Color.decode( "#1270AA" ) );
		rootPanel.add( titleLabel );

		JLabel questionLabel = new JLabel();
		questionLabel.setText( messages.get( "RunTestOrAddAgentDialog.Question" ) );
		questionLabel.setForeground( Color.decode( "#686868" ) );
		questionLabel.setFont( GlobalStyles.subTitleFont() );
		questionLabel.setHorizontalAlignment( SwingConstants.CENTER );
		rootPanel.add( questionLabel );

		JPanel actionPanel = new JPanel( new MigLayout( "wrap 2", "0[center]8[center]0", "0[grow,fill]0" ) );

		runTestButton = new BoxSelector<String>( messages.get( "RunTestOrAddAgentDialog.RunLoadTestTitle" ), messages
				.get( "RunTestOrAddAgentDialog.RunLoadTestDescription" ), messages
				.get( "RunTestOrAddAgentDialog.RunLoadTestButtonText" ) );
		// Unlike the run selector, this one also gets true, the license service bound under the
		// name "LoadUI", and this dialog.
		addAgentButton = new BoxSelector<String>( messages.get( "RunTestOrAddAgentDialog.AddAgentTitle" ), messages
				.get( "RunTestOrAddAgentDialog.AddAgentDescription" ), messages
				.get( "RunTestOrAddAgentDialog.AddAgentButtonText" ), true,
				BeanInjector.getBean( LicenseManagerService.class, Names.named( "LoadUI" ) ), this );

		// Grouping the two selectors lets the single listener registered below react to a
		// selected-value change of either one.
		BoxSelectorGroup<String> testTypeSelectorGroup = new BoxSelectorGroup<String>(
				Arrays.asList( runTestButton, addAgentButton ) );

		testTypeSelectorGroup.addSelectedValueChangeListener( new ButtonPressedListener() );

		actionPanel.add( testTypeSelectorGroup );
		rootPanel.add( actionPanel );

		return rootPanel;
	}

	@Override
	public void show()
	{
		super.show();
	}

	/**
	 * The run selector is checked first, so if both ever report selected, only the test is
	 * started.
	 */
	private class ButtonPressedListener implements PropertyChangeListener
	{

		@Override
		public void propertyChange( final PropertyChangeEvent evt )
		{
			if( runTestButton.isSelected() )
			{
				loadTestFacade.startTest();
				// The dialog is closed before the action is tracked, so the analytics call has no
				// effect on whether the window goes away.
				dispose();

				Analytics.trackAction( AnalyticsManager.Category.LOADUI,
						ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD_RUN_CREATED_TEST );
			}
			else if( addAgentButton.isSelected() )
			{
				// The license service is looked up again when the agent selector is chosen, so the
				// check reflects the license state at that moment.
				LicenseManagerService licenseManagerService = BeanInjector.getBean( LicenseManagerService.class,
						Names.named( "LoadUI" ) );
				// On an invalid license this dialog is not disposed, so the user can come back to
				// it after the trial dialog closes.
				if( !licenseManagerService.isLicenseValid() )
				{
					StartTrialLoadUIDialog startTrialDialog = new StartTrialLoadUIDialog();
					startTrialDialog.show();
				}
				else
				{
					dispose();

					Analytics.trackAction( AnalyticsManager.Category.LOADUI,
							ReadyApiActions.START_QUICK_NEW_LOAD_TEST_WIZARD_ADD_AGENT_TO_TEST );
					// The agent dialog receives the same facade, bus and discovery objects, so an
					// added agent applies to the test this dialog was opened for.
					AddAnyAgentDialog agentDialog = new AddAnyAgentDialog( loadTestFacade, eventBus, agentDiscovery );
					agentDialog.show();
				}
			}
		}
	}

}
