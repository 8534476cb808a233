package com.eviware.loadui.api.statistics;

/**
 * The type of the statistics data.
 * Shall define that data to be provided is a chart or table.
 * 
 */
public enum StatisticsProviderType { CHART, TABLE };
