package com.eviware.loadui.ui.view.test.add.templates.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.welvitro.ready.ui.validate.Validators;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A step of a new load test from a template: its page, and what it sets on the new test. The step
 * is armed (its choices may be applied) while each of its number fields holds a whole number
 * above zero, or while one of its exception boxes (such as "skip") is ticked; "armed" changes are
 * told to the property listeners.
 */
public abstract class TemplateConfigureCreatorView
{
	private final LoadUITestFromTemplateCreator testFromTemplateCreator;
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );
	private final List<JTextField> longEdits = new ArrayList<>();
	private final List<AbstractButton> validatorExceptions = new ArrayList<>();
	protected boolean armed;

	protected TemplateConfigureCreatorView( LoadUITestFromTemplateCreator testFromTemplateCreator )
	{
		this.testFromTemplateCreator = testFromTemplateCreator;
	}

	public abstract JPanel getPanel();

	public abstract String getLabel();

	/**
	 * Sets the step's choices on the new test; false keeps the dialog on this step.
	 */
	public abstract boolean configure( TestCreatorContext context );

	public abstract void storeState();

	public abstract void loadState();

	public LoadUITestFromTemplateCreator getTestFromTemplateCreator()
	{
		return testFromTemplateCreator;
	}

	public boolean isArmed()
	{
		return armed;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		propertyChangeSupport.addPropertyChangeListener( listener );
	}

	protected void firePropertyChange( String propertyName, Boolean oldValue, Boolean newValue )
	{
		propertyChangeSupport.firePropertyChange( propertyName, oldValue, newValue );
	}

	protected void registerValidateLongEdit( JTextField edit )
	{
		longEdits.add( edit );
		edit.getDocument().addDocumentListener( new DocumentListener()
		{
			@Override
			public void insertUpdate( DocumentEvent e )
			{
				validateEdits();
			}

			@Override
			public void removeUpdate( DocumentEvent e )
			{
				validateEdits();
			}

			@Override
			public void changedUpdate( DocumentEvent e )
			{
				validateEdits();
			}
		} );
		validateEdits();
	}

	protected void registerValidatorException( AbstractButton exception )
	{
		validatorExceptions.add( exception );
		exception.addItemListener( e -> validateEdits() );
		validateEdits();
	}

	private void validateEdits()
	{
		boolean valid = true;
		for( JTextField edit : longEdits )
			valid &= Validators.validLong( edit.getText() ) && Validators.positive( edit.getText() );
		for( AbstractButton exception : validatorExceptions )
			valid |= exception.isSelected();
		boolean old = armed;
		armed = valid;
		firePropertyChange( "armed", old, armed );
	}
}
