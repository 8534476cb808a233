package com.welvitro.loadui.view.inspectors;

import com.welvitro.load.facade.transactionLog.LoadTransactionItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Shows one transaction of the log: a row a column (its name, then its value), then the special
 * items (such as the request and the response) in text areas of their own.
 */
public class LoadUITransactionLogInspector extends LoadUIInspectorPanel
{
	public LoadUITransactionLogInspector( LoadTransactionItem item, LinkedHashMap<String, String> infoView,
			List<String> specialItems )
	{
		super( "Transaction", item );
		Map<String, Object> fields = item.getFieldMap();
		JPanel panel = new JPanel( new MigLayout( "wrap 2", "[][grow, fill]" ) );
		for( Map.Entry<String, String> column : infoView.entrySet() )
		{
			if( specialItems.contains( column.getKey() ) )
				continue;
			panel.add( new JLabel( column.getValue() ) );
			panel.add( new JLabel( String.valueOf( fields.get( column.getKey() ) ) ) );
		}
		for( String special : specialItems )
		{
			if( fields.get( special ) == null )
				continue;
			JTextArea text = new JTextArea( String.valueOf( fields.get( special ) ), 6, 30 );
			text.setEditable( false );
			JScrollPane scrollPane = new JScrollPane( text );
			scrollPane.setBorder( BorderFactory.createTitledBorder( infoView.getOrDefault( special, special ) ) );
			panel.add( scrollPane, "span 2, grow" );
		}
		getComponent().add( panel );
	}
}
