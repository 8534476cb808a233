package com.eviware.loadui.api.statistics;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * Multi Step Scenario statistics provider is able to provide multiple data models.
 */
public interface ScenarioStepStatProvider
{
	/**
	 * Get the scenario statistics.
	 * @return the scenarios statistics list
	 */
	List<ScenarioStepStatisticHolder> getScenarioStatistics();
	
	/**
	 * Scenario statistics interface.
	 *
	 */
	public interface ScenarioStepStatisticHolder
	{
		/**
		 * Gets the name of the scenario.
		 *  @return the scenario name
		 */
		public String getScenarioName();
		
		/**
		 * Get the statistics as a table model.
		 * @return table model
		 */
		public TableModel getStatisticDataModel();
	}
}
