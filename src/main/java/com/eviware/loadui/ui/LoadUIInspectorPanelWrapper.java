/*
 * Wraps an inspector panel so that, when its label is editable, clicking the title opens a rename
 * dialog, and an accepted name updates both the shown title and the wrapped panel. Names are
 * checked by isLabelValid, which defers to the wrapped panel when it implements LabelValidator and
 * otherwise accepts any non-empty name.
 */
package com.eviware.loadui.ui;

import com.eviware.loadui.util.StringUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.InspectorPanelWrapper;
import com.welvitro.loadui.view.SelectTextFieldDialog;
import com.welvitro.ready.ui.inspector.InspectorPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LoadUIInspectorPanelWrapper extends InspectorPanelWrapper implements LabelValidator
{
	private static final MessageSupport messages = MessageSupport.getMessages( LoadUIInspectorPanelWrapper.class );
	public LoadUIInspectorPanelWrapper( InspectorPanel wrappedPanel, Runnable closeAction )
	{
		super( wrappedPanel, closeAction );
	}


	@Override
	protected void setTitleListeners()
	{
		// Panels with a non-editable label get no click listener, so their title cannot be renamed
		// here.
		if( wrappedPanel.isLabelEditable() )
		{
			label.addMouseListener( new MouseAdapter()
			{
				@Override
				public void mouseClicked( MouseEvent e )
				{
					SelectTextFieldDialog dialog = new SelectTextFieldDialog(
							messages.get( "LoadUIInspectorPanelWrapper.LabelValidator.Label" ),
							messages.get( "LoadUIInspectorPanelWrapper.LabelValidator.Description" ), wrappedPanel.getLabel() )
					{
						@Override
						protected boolean checkNameCorrectness( String name )
						{
							// A name must pass the dialog's own check and then isLabelValid.
							if( !super.checkNameCorrectness( name ) )
							{
								return false;
							}
							return isLabelValid( name );
						}

						@Override
						protected void onErrorAction( String name )
						{
							// On a rejected name the stored name is cleared and focus goes back to
							// the text field so the user can type again.
							textFieldName = null;
							textField.requestFocusInWindow();
						}

						@Override
						protected void onSuccessAction( String name )
						{
							super.onSuccessAction( name );
							// updateLabel changes the wrapper's shown title and setLabel the
							// panel's own label; doing both keeps the two in step.
							updateLabel( name );
							wrappedPanel.setLabel( name );
						}
					};

					UISupport.showDialog( dialog );
				}
			} );
		}
	}

	@Override
	public boolean isLabelValid( String labelValue )
	{
		try
		{
			// If the wrapped panel does not implement LabelValidator the cast throws, and the
			// check falls back to non-empty: null or "" is rejected, "Run 1" is accepted.
			return ( ( LabelValidator )wrappedPanel ).isLabelValid( labelValue );
		}
		catch( ClassCastException ccE )
		{
			return !StringUtils.isNullOrEmpty( labelValue );
		}
	}
}
