package com.welvitro.loadui.view;

import groovy.lang.Closure;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A field for a whole number of a load setting. A typed value that the validator accepts is handed
 * to doUpdate when Enter is pressed or the field loses focus; any other value puts the last one
 * back.
 */
public abstract class LoadUILongPropertyPicker extends JTextField
{
	private final Closure<Boolean> validator;
	private long value;

	public LoadUILongPropertyPicker( long value, String shortDescription, String toolTip, Closure<Boolean> validator )
	{
		super( String.valueOf( value ) );
		this.value = value;
		this.validator = validator;
		setToolTipText( toolTip );
		getAccessibleContext().setAccessibleDescription( shortDescription );
		addActionListener( e -> commit() );
		addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				commit();
			}
		} );
	}

	/**
	 * Applies the value; false refuses it.
	 */
	public abstract boolean doUpdate( long value );

	private void commit()
	{
		String text = getText().trim();
		if( validator.call( text ) && doUpdate( Long.parseLong( text ) ) )
			value = Long.parseLong( text );
		setText( String.valueOf( value ) );
	}
}
