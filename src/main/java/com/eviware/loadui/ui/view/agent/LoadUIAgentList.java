package com.eviware.loadui.ui.view.agent;

import com.eviware.loadui.api.events.notify.agents.AgentCreatedNotification;
import com.eviware.loadui.api.events.notify.agents.AgentDeletedNotification;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The load view that createLoadUIAgentsList of LoadUIViewFactory builds: the agents of the load
 * test with the scenarios each runs; the chosen agent takes more scenarios.
 */
public class LoadUIAgentList extends JPanel
{
	private final LoadTestFacade loadTestFacade;
	private final DefaultListModel<LoadCloudAgent> agents = new DefaultListModel<>();
	private final JList<LoadCloudAgent> agentList = new JList<>( agents );

	@Inject
	public LoadUIAgentList( @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		this.loadTestFacade = loadTestFacade;
		agentList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		agentList.setCellRenderer( new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus )
			{
				LoadCloudAgent agent = ( LoadCloudAgent )value;
				StringBuilder text = new StringBuilder( agent.getName() ).append( " (" ).append( agent.getProviderName() )
						.append( "):" );
				for( LoadScenario scenario : agent.getScenarios() )
					text.append( ' ' ).append( scenario.getName() );
				return super.getListCellRendererComponent( list, text.toString(), index, isSelected, cellHasFocus );
			}
		} );
		JButton addScenariosButton = new JButton( "Add Scenarios..." );
		addScenariosButton.setEnabled( false );
		agentList.addListSelectionListener( e -> addScenariosButton.setEnabled( agentList.getSelectedValue() != null ) );
		addScenariosButton.addActionListener( e -> {
			new AddScenarioToAgentDialog( agentList.getSelectedValue(), loadTestFacade ).setVisible( true );
			agentList.repaint();
		} );
		add( new JScrollPane( agentList ), BorderLayout.CENTER );
		add( addScenariosButton, BorderLayout.SOUTH );
		refresh();
		ReadyApiCoreModule.getEventBus().register( this );
	}

	@Handler
	public void onAgentCreated( AgentCreatedNotification notification )
	{
		if( loadTestFacade.isMyProject( notification.getProjectId() ) )
			SwingUtilities.invokeLater( this::refresh );
	}

	@Handler
	public void onAgentDeleted( AgentDeletedNotification notification )
	{
		if( loadTestFacade.isMyProject( notification.getProjectId() ) )
			SwingUtilities.invokeLater( this::refresh );
	}

	public void release()
	{
		ReadyApiCoreModule.getEventBus().unregister( this );
	}

	private void refresh()
	{
		agents.clear();
		for( LoadCloudAgent agent : loadTestFacade.getCloudAgents().getAgentList() )
			agents.addElement( agent );
	}
}
