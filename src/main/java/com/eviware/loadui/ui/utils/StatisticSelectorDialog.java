package com.eviware.loadui.ui.utils;

import com.eviware.loadui.api.statistics.Statistic;
import com.eviware.loadui.api.statistics.StatisticHolder;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.ui.view.statistics.LoadUIView;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Picks the statistics of a chart group: those of the load test's scenarios, or of its monitors
 * where monitors is set; the ones the group draws start checked. OK keeps the choice and the
 * group's name in modalResult, selectedItems and statisticGroupName.
 */
public class StatisticSelectorDialog extends FlatDialog
{
	public boolean modalResult;
	public List<StatisticItem> selectedItems = new ArrayList<>();
	public String statisticGroupName;

	private final Map<JCheckBox, StatisticItem> checkBoxes = new LinkedHashMap<>();
	private final JTextField nameField;
	private final boolean monitors;

	public StatisticSelectorDialog( LoadTestFacade loadTestFacade, ChartGroup chartGroup, boolean monitors, boolean edit,
			String caption, String description, String helpUrl, String helpLinkName,
			ScheduledExecutorService scheduledExecutorService )
	{
		this( loadTestFacade, chartGroup, monitors, edit, caption, description, helpUrl, helpLinkName, true,
				scheduledExecutorService );
	}

	public StatisticSelectorDialog( LoadTestFacade loadTestFacade, ChartGroup chartGroup, boolean monitors, boolean edit,
			String caption, String description, String helpUrl, String helpLinkName, boolean okAndCancel,
			ScheduledExecutorService scheduledExecutorService )
	{
		super( caption, description, helpUrl, helpLinkName, okAndCancel );
		this.monitors = monitors;
		nameField = new JTextField( chartGroup == null ? "" : chartGroup.getLabel(), 20 );
		List<StatisticItem> drawn = new ArrayList<>();
		if( chartGroup != null )
			StatisticsHelper.chartGroupToStatisticItems( chartGroup, drawn );
		for( StatisticHolder holder : getHolders( loadTestFacade ) )
		{
			for( Statistic.Descriptor descriptor : holder.getDefaultStatistics() )
			{
				StatisticItem item = new StatisticItem( descriptor.getStatisticVariableLabel(), descriptor.getStatisticLabel(),
						descriptor.getSource(), holder );
				JCheckBox checkBox = new JCheckBox( LoadUIView.getStatisticName( holder, item.getVariableName(),
						item.getStatisticName(), item.getSourceName() ), isDrawn( item, drawn ) );
				checkBoxes.put( checkBox, item );
			}
		}
	}

	private List<StatisticHolder> getHolders( LoadTestFacade loadTestFacade )
	{
		List<StatisticHolder> holders = new ArrayList<>();
		if( monitors )
		{
			for( MonitoringServer server : loadTestFacade.getMonitoringServers() )
				for( MonitoringMonitor monitor : server.getMonitors() )
					holders.add( monitor.getMonitor() );
		}
		else
		{
			for( Object scenario : loadTestFacade.getScenarios() )
				if( scenario instanceof StatisticHolder )
					holders.add( ( StatisticHolder )scenario );
		}
		return holders;
	}

	private static boolean isDrawn( StatisticItem item, List<StatisticItem> drawn )
	{
		for( StatisticItem other : drawn )
			if( other.getStatisticHolder() == item.getStatisticHolder()
					&& other.getVariableName().equals( item.getVariableName() )
					&& other.getStatisticName().equals( item.getStatisticName() )
					&& other.getSourceName().equals( item.getSourceName() ) )
				return true;
		return false;
	}

	@Override
	protected Component buildContent()
	{
		JPanel panel = new JPanel( new MigLayout( "wrap 2", "[][grow, fill]" ) );
		if( !monitors )
		{
			panel.add( new JLabel( "Name" ) );
			panel.add( nameField );
		}
		JPanel list = new JPanel( new MigLayout( "wrap 1, ins 0" ) );
		for( JCheckBox checkBox : checkBoxes.keySet() )
			list.add( checkBox );
		panel.add( new JScrollPane( list ), "span 2, grow, h 200!" );
		return panel;
	}

	@Override
	protected boolean handleOk()
	{
		selectedItems = new ArrayList<>();
		for( Map.Entry<JCheckBox, StatisticItem> entry : checkBoxes.entrySet() )
			if( entry.getKey().isSelected() )
				selectedItems.add( entry.getValue() );
		statisticGroupName = nameField.getText();
		modalResult = true;
		return true;
	}
}
