// Stand-in for the load engine's data exporter: writes a statistics table to a CSV file, a header
// row of the column names, then a row a table row.
package com.eviware.loadui.impl.export;

import au.com.bytecode.opencsv.CSVWriter;
import com.eviware.loadui.api.export.DataExporter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.table.TableModel;

public class CsvDataExporter implements DataExporter
{
	@Override
	public void export( TableModel tableModel, String path )
	{
		try( CSVWriter writer = new CSVWriter( new FileWriter( path ), ',' ) )
		{
			String[] row = new String[tableModel.getColumnCount()];
			for( int column = 0; column < row.length; column++ )
				row[column] = tableModel.getColumnName( column );
			writer.writeNext( row );
			for( int index = 0; index < tableModel.getRowCount(); index++ )
			{
				for( int column = 0; column < row.length; column++ )
					row[column] = String.valueOf( tableModel.getValueAt( index, column ) );
				writer.writeNext( row );
			}
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}
}
