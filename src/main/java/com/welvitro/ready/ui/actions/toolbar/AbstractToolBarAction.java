package com.welvitro.ready.ui.actions.toolbar;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import net.engio.mbassy.listener.Handler;

import javax.swing.AbstractAction;
import javax.swing.Action;
import java.awt.event.ActionEvent;

/**
 * A toolbar button that acts on the selected item when it is of the target class; it follows the
 * selection messages of the event bus and is enabled only while there is such a target.
 */
public abstract class AbstractToolBarAction<T extends ModelItem> extends AbstractAction implements SoapUIAction<T>
{
	protected final Class<T> targetClass;
	protected ModelItem selectedModelItem;

	public AbstractToolBarAction( String name, String description, Class<T> targetClass )
	{
		super( name );
		this.targetClass = targetClass;
		putValue( Action.SHORT_DESCRIPTION, description );
		setEnabled( false );
		ReadyApiCoreModule.getEventBus().register( this );
	}

	public abstract void perform( T target, Object param );

	@Override
	public void actionPerformed( ActionEvent e )
	{
		T target = getTargetModelItem();
		if( target != null )
			perform( target, null );
	}

	/**
	 * The selected item when it is of the target class and the action is enabled for it, else null.
	 */
	public T getTargetModelItem()
	{
		if( !targetClass.isInstance( selectedModelItem ) )
			return null;
		T target = targetClass.cast( selectedModelItem );
		return shouldBeEnabledFor( target ) ? target : null;
	}

	public boolean shouldBeEnabledFor( T modelItem )
	{
		return modelItem != null;
	}

	@Handler
	public void onModelItemSelected( ModelItemSelectionMessage selectionMessage )
	{
		updateSelectedModelItem( selectionMessage );
	}

	public void updateSelectedModelItem( ModelItemSelectionMessage selectionMessage )
	{
		selectedModelItem = selectionMessage.getItemSelected();
		setEnabled( getTargetModelItem() != null );
		updateSelectedModelItem();
	}

	/**
	 * Called after each selection, for subclasses whose label follows the selection.
	 */
	protected void updateSelectedModelItem()
	{
	}

	public void setIconPath( String iconPath )
	{
		putValue( Action.SMALL_ICON, UISupport.createImageIcon( iconPath ) );
	}

	public void setName( String name )
	{
		putValue( Action.NAME, name );
	}

	public void setDescription( String description )
	{
		putValue( Action.SHORT_DESCRIPTION, description );
	}

	// As a mapped entry of a popup or menu group, the action runs on the item it is shown for.
	public String getId()
	{
		return getClass().getSimpleName();
	}

	public String getName()
	{
		return ( String )getValue( Action.NAME );
	}

	public String getDescription()
	{
		return ( String )getValue( Action.SHORT_DESCRIPTION );
	}

	public boolean applies( T target )
	{
		return targetClass.isInstance( target ) && shouldBeEnabledFor( target );
	}
}
