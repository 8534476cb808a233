package com.eviware.loadui.api.export;

import javax.swing.table.TableModel;

/**
 * Writes a table of statistics to a file.
 */
public interface DataExporter
{
	void export( TableModel tableModel, String path );
}
