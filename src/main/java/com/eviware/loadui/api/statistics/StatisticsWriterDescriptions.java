/*
 * Looks up the description texts for written statistics, grouped by statistic kind into nested
 * classes of static getters. Every getter reads one key from the single message bundle held by
 * this class, and each key follows the pattern StatisticsWriter.<group>.Description.<name>, for
 * example StatisticsWriter.CounterStats.Description.Total. A getter's key must match an entry in
 * that bundle, so a renamed key must be renamed in both places.
 */
package com.eviware.loadui.api.statistics;

import com.eviware.soapui.support.MessageSupport;

/**
 * The SampleStats.get* methods return the definitions for the statistics
 * descriptions.
 * 
 */
public class StatisticsWriterDescriptions
{
   /**
    * Static and shared by all nested classes, so it is set up once when this class initializes,
    * before any getter can read it.
    */
   private static final MessageSupport messages = MessageSupport
         .getMessages( StatisticsWriterDescriptions.class );

   /**
    * Descriptions for sampled values: average, standard deviation, percentiles, median, minimum
    * and maximum.
    */
   public static class SampleStats
   {
      public static String getAverage()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Average" );
      }

      public static String getStandardDeviation()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.StandardDeviation" );
      }

      public static String getPercentile25th()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Percentile25th" );
      }

      public static String getPercentile75th()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Percentile75th" );
      }

      public static String getPercentile90th()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Percentile90th" );
      }

      public static String getPercentile95th()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Percentile95th" );
      }

      public static String getMedian()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Median" );
      }

      public static String getMin()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Min" );
      }

      public static String getMax()
      {
         return messages.get( "StatisticsWriter.SampleStats.Description.Max" );
      }
   }

   /**
    * Descriptions for counters, as a total and a per-second rate.
    */
   public static class CounterStats
   {
      public static String getTotal()
      {
         return messages.get( "StatisticsWriter.CounterStats.Description.Total" );
      }

      public static String getPerSecond()
      {
         return messages.get( "StatisticsWriter.CounterStats.Description.PerSecond" );
      }
   }

   /**
    * Description for a variable's value.
    */
   public static class VariableStats
   {
      public static String getValue()
      {
         return messages.get( "StatisticsWriter.VariableStats.Description.Value" );
      }
   }

}
