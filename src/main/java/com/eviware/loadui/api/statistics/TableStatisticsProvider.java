package com.eviware.loadui.api.statistics;

import javax.swing.table.TableModel;

/**
 * Table statistics provider provides a table model accessible with TableModel
 * interface.
 * 
 */
public interface TableStatisticsProvider extends StatisticsProvider
{
   /**
    * Get table title.
    * 
    * @return the table title
    */
   public String getTableTitle();

   /**
    * Get the statistics table model.
    * 
    * @return table model
    */
   public TableModel getTableModel();
}
