/*
 * Runs the statistic selection dialog in three modes and turns its outcome into a result: choosing
 * statistics for a new group, editing an existing chart group, and configuring a monitors group.
 * Each method builds a StatisticSelectorDialog with localized caption, description and help link
 * text, shows it, and then reads modalResult, selectedItems and statisticGroupName straight from
 * the dialog. This relies on setVisible returning only once the dialog has closed. A false
 * modalResult yields null or false and leaves any passed group unchanged.
 */
package com.eviware.loadui.ui.utils;

import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.loadui.impl.statistics.StatisticsHelper;
import com.eviware.loadui.util.statistics.StatisticItem;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.load.facade.LoadTestFacade;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class StatisticSelector
{
	private static final MessageSupport messages = MessageSupport.getMessages( StatisticSelector.class );

	/**
	 * Keeps the dialog's list reference itself, so later changes to that list show through
	 * getSelectedItems.
	 */
	private static class Result implements StatisticResult
	{
		private List<StatisticItem> selectedItems;
		private String groupName;

		private Result( List<StatisticItem> selectedStatisticItems, String groupName )
		{
			this.selectedItems = selectedStatisticItems;
			this.groupName = groupName;
		}

		@Override
		public List<StatisticItem> getSelectedItems()
		{
			return selectedItems;
		}

		@Override
		public String getGroupName()
		{
			return groupName;
		}
	}

	public interface StatisticResult
	{

		List<StatisticItem> getSelectedItems();

		String getGroupName();
	}

	public static StatisticResult selectStatistics( LoadTestFacade loadTestFacade,
																	ScheduledExecutorService scheduledExecutorService )
	{
		String CAPTION = messages.get( "StatisticSelector.AddDialog.Title" );
		String DESCRIPTION = messages.get( "StatisticSelector.AddDialog.Description" );
		String HELP_LINK_NAME = messages.get( "StatisticSelector.HelpLinkName" );

		// Passes null for the chart group and uses the constructor overload with one more boolean
		// than the other two methods.
		StatisticSelectorDialog dialog = new StatisticSelectorDialog(loadTestFacade, null, false, false,
				CAPTION, DESCRIPTION, "/loadui_ng/results/metrics/statistics", HELP_LINK_NAME, true,
				scheduledExecutorService);

		dialog.setVisible( true );

		// When the dialog was not confirmed, null is returned, so callers must check for it.
		if( dialog.modalResult )
		{
			return new Result( dialog.selectedItems, dialog.statisticGroupName );
		}

		return null;
	}

	public static StatisticResult editStatistics( LoadTestFacade loadTestFacade, ChartGroup chartGroup,
																 ScheduledExecutorService scheduledExecutorService )
	{
		String CAPTION = messages.get( "StatisticSelector.EditDialog.Title" );
		String DESCRIPTION = messages.get( "StatisticSelector.EditDialog.Description" );
		String HELP_LINK_NAME = messages.get( "StatisticSelector.HelpLinkName" );

		StatisticSelectorDialog dialog = new StatisticSelectorDialog(loadTestFacade, chartGroup, false, true,
				CAPTION, DESCRIPTION, "/loadui_ng/results/metrics/statistics", HELP_LINK_NAME, scheduledExecutorService);

		dialog.setVisible( true );

		if( dialog.modalResult )
		{
			// The chart group is updated in place and relabelled before the result is built.
			// Callers get the changed group and a Result holding the same list and name.
			StatisticsHelper.statisticItemsToChartGroup( dialog.selectedItems, chartGroup );

			chartGroup.setLabel( dialog.statisticGroupName );

			return new Result( dialog.selectedItems, dialog.statisticGroupName );
		}

		return null;
	}

	public static boolean configureMonitors( LoadTestFacade loadTestFacade, ChartGroup monitorsGroup,
														  ScheduledExecutorService scheduledExecutorService )
	{
		String CAPTION = messages.get( "StatisticSelector.EditChart.Title" );
		String DESCRIPTION = messages.get( "StatisticSelector.EditChart.Description" );
		String HELP_LINK_NAME = messages.get( "StatisticSelector.EditChart.HelpLinkName" );

		StatisticSelectorDialog dialog = new StatisticSelectorDialog(loadTestFacade, monitorsGroup, true, true,
				CAPTION, DESCRIPTION, "/loadui_ng/monitor/reference/start", HELP_LINK_NAME, scheduledExecutorService);
		dialog.setVisible( true );

		if( dialog.modalResult )
		{
			// Unlike editStatistics, the group label is left alone and no Result is built; only
			// success is reported.
			StatisticsHelper.statisticItemsToChartGroup( dialog.selectedItems, monitorsGroup );

			return true;
		}

		return false;
	}
}
