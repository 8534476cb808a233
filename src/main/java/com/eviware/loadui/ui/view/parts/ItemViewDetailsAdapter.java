package com.eviware.loadui.ui.view.parts;

import javax.swing.Icon;

/**
 * Shows an item of a drop-down selector as its text, with no icon; every item is enabled and free.
 */
public class ItemViewDetailsAdapter<C> implements LoadUIDropDownSelector.ItemViewDetails<C>
{
	@Override
	public String popupItemText( C item )
	{
		return String.valueOf( item );
	}

	@Override
	public String buttonItemText( C item )
	{
		return String.valueOf( item );
	}

	@Override
	public Icon getButtonIcon( C item )
	{
		return null;
	}

	@Override
	public Icon getItemIcon( C item )
	{
		return null;
	}

	@Override
	public boolean isProFeature( C item )
	{
		return false;
	}

	@Override
	public boolean getEnabled( C item )
	{
		return true;
	}
}
