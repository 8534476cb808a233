/*
 * Builds a wizard step where the user enters one or more REST method URLs, each on a row with an
 * HTTP method drop-down and a remove button. build lays out a description, a bold column header
 * and a scrollable row list, then adds the first row through createUrlField. The Add URL button
 * appends more rows, and each row's remove button deletes only its own row. The lists urls and
 * methods are filled and emptied together, so index i in both belongs to the same row. Every text
 * change and every removal re-checks whether any URL field holds text, and setReadyToProceed gets
 * that result.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels;

import com.eviware.soapui.impl.actions.RestServiceBuilder;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.swing.JTextComponentPopupMenu;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

public abstract class URLSetupPanelBase extends WizardStepPanel
{
	/**
	 * Preferred width, in columns, of each URL text field.
	 */
	private static final int urlFieldColumns = 27;
	private static final int buttonFontSize = 14;
	/**
	 * Texts for this step are looked up by the URISetup.Description and URISetup.StepName keys.
	 */
	protected static final MessageSupport messages = MessageSupport.getMessages( URISetupPanel.class );
	/**
	 * Holds the rows; it is created in build before the first createUrlField call, which adds to
	 * it.
	 */
	protected JPanel uriListPanel;
	/**
	 * Number put into the accessible names of the next row's controls. It rises with each added
	 * row and is reset to 1 only when the last row is removed, so after removing row 2 of 3 the
	 * next new row is numbered 4.
	 */
	private int fieldCounter = 1;
	/**
	 * One text field per row, in the order the rows were added; kept parallel to methods.
	 */
	protected List<JTextField> urls = new ArrayList<>();
	protected RestServiceBuilder restServiceBuilder = new RestServiceBuilder();
	/**
	 * One method drop-down per row, at the same index as its URL field in urls.
	 */
	protected List<JComboBox<RestRequestInterface.HttpMethod>> methods = new ArrayList<>();
	private static final String methodComboBoxAccessibleName = "http method combobox dropdown";

	public URLSetupPanelBase()
	{
		setLayout( GlobalStyles.growFillLayout() );
		doBuild();
	}

	protected Component build()
	{
		// A single column that grows to the panel width, with 16-pixel margins at both sides.
		JPanel mainPanel = new JPanel( new MigLayout( "", "16[grow,fill]16", "8[]15[]0" ) );
		mainPanel.setBackground( GlobalStyles.Wizard.BACKGROUND_COLOR );
		JPanel headerLabelPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 5 ) );
		headerLabelPanel.setBackground( GlobalColors.CONCRETE );
		JLabel methodTypeLabel = new JLabel( "Method type" );
		makeBold( methodTypeLabel );
		headerLabelPanel.add( methodTypeLabel );
		JLabel methodUrlLabel = new JLabel( "Method URL" );
		makeBold( methodUrlLabel );
		methodUrlLabel.setBorder( BorderFactory.createEmptyBorder( 0, 30, 0, 0 ) );
		headerLabelPanel.add( methodUrlLabel );
		JLabel removeLabel = new JLabel( "Remove" );
		makeBold( removeLabel );
		// The 650-pixel left inset places the Remove header well to the right of the Method URL
		// header.
		removeLabel.setBorder( BorderFactory.createEmptyBorder( 0, 650, 0, 0 ) );
		headerLabelPanel.add( removeLabel );

		// Three columns per row: the method drop-down, a growing URL field and the remove button,
		// which ends the row in createUrlField.
		uriListPanel = new JPanel( new MigLayout( "", "0[left]8[grow,fill]10[shrink]5", "0[]0" ) );
		uriListPanel.setBackground( GlobalStyles.Wizard.BACKGROUND_COLOR );

		mainPanel.add( createHeaderLabel( messages.get( "URISetup.Description" ) ), "span,wrap,gapx 0,gapy 0" );
		mainPanel.add( headerLabelPanel, "span,wrap,gapx 0,gapy 0" );

		// Adds the first row so the step never opens empty; the deferred focus request below reads
		// it as urls.get(0).
		createUrlField();

		JButton addButton = createNoFrameButton();
		AddUriAction action = new AddUriAction();
		addButton.setAction( action );
		// AddUriAction stores its hover icon under the rolloverIcon key, and the button reads it
		// back here.
		addButton.setRolloverIcon( (ImageIcon)action.getValue( "rolloverIcon" ) );
		addButton.addMouseListener( new ActionButtonListener() );
		UISupport.setFocusOnBorderLessButton( addButton );

		CommonJScrollPane uriListJScrollPane = new CommonJScrollPane( uriListPanel );
		uriListJScrollPane.setBorder( BorderFactory.createEmptyBorder() );
		uriListJScrollPane.setHorizontalScrollBarPolicy( CommonJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		uriListJScrollPane.setVerticalScrollBarPolicy( CommonJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		mainPanel.add( uriListJScrollPane, "wrap" );
		JPanel addButtonPanel = new JPanel( new MigLayout( "wrap 2", "0[]8[shrink 0]0", "0[]8" ) );
		addButtonPanel.setBackground( GlobalStyles.Wizard.BACKGROUND_COLOR );

		mainPanel.add( addButtonPanel );
		addButtonPanel.add( addButton );
		// Queued on the event thread so the focus request runs after the building code has
		// returned, placing the caret in the first URL field.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				urls.get( 0 ).requestFocus();
			}
		} );
		return mainPanel;
	}

	/**
	 * Replaces the label's font with a bold font of the same family and size.
	 */
	private void makeBold( JLabel methodTypeLabel )
	{
		methodTypeLabel.setFont( new Font( methodTypeLabel.getFont().getName(), Font.BOLD,
				methodTypeLabel.getFont().getSize() ) );
	}

	/**
	 * Shared style for the borderless Add and Remove buttons: no painted border, left-aligned,
	 * with text below the icon.
	 */
	protected JButton createNoFrameButton()
	{
		JButton noFrameButton = new JButton();

		noFrameButton.setFont( GlobalStyles.Fonts.createSemibold( buttonFontSize ) );
		noFrameButton.setBackground( GlobalStyles.Wizard.BACKGROUND_COLOR );
		noFrameButton.setBorderPainted( false );
		noFrameButton.setForeground( GlobalStyles.Wizard.BUTTON_FOREGROUND );
		noFrameButton.setHorizontalAlignment( SwingConstants.LEFT );
		noFrameButton.setVerticalTextPosition( JButton.BOTTOM );

		return noFrameButton;
	}

	@Override
	public String getStepName()
	{
		return messages.get( "URISetup.StepName" );
	}

	/**
	 * Any insertion or removal in this field's document re-checks all rows, not only this one, so
	 * clearing one field keeps the step ready while another field has text.
	 */
	protected void addListener( JTextField field )
	{
		field.getDocument().addDocumentListener( new DocumentListenerAdapter()
		{
			@Override
			public void update( Document document )
			{
				setReadyToProceed( urlFieldsContainLeastOneValue() );
			}
		} );
	}

	/**
	 * Returns true at the first field in urls with content; returns false when every field is
	 * empty or no rows remain.
	 */
	protected boolean urlFieldsContainLeastOneValue()
	{
		for( JTextField text : urls )
		{
			if( StringUtils.hasContent( text.getText() ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds one row to uriListPanel and registers its controls in methods and urls at the same
	 * position. If the panel is already shown, the caller must revalidate and repaint afterwards,
	 * as AddUriAction does.
	 */
	protected void createUrlField()
	{
		JTextField uriField = TextFieldFactory.createTextField( urlFieldColumns );
		uriField.setName( "Url" );
		uriField.getAccessibleContext().setAccessibleName( "method url " + fieldCounter );
		JTextComponentPopupMenu.add( uriField );
		// The drop-down offers every HttpMethod constant, in declaration order.
		JComboBox<RestRequestInterface.HttpMethod> methodBox = ComboBoxFactory
				.createComboBox( new DefaultComboBoxModel<RestRequestInterface.HttpMethod>(
						RestRequestInterface.HttpMethod.values() ) ).withXSSize();
		UISupport.setFocusLineBorder( methodBox );
		methodBox.getAccessibleContext().setAccessibleName( "method type " + fieldCounter );

		methodBox.setRenderer( new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus )
			{
				// The default renderer sets colours and text first; then an HttpMethod value shows
				// its name(), while any other value, such as null, keeps the default text.
				super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				if( value instanceof RestRequestInterface.HttpMethod )
				{
					RestRequestInterface.HttpMethod method = ( RestRequestInterface.HttpMethod )value;
					this.setText( method.name() );
				}
				return this;
			}
		} );

		// Gives the drop-down's arrow button, found among its child components, an accessible
		// name.
		for( Component component : methodBox.getComponents() )
		{
			if( component instanceof JButton )
			{
				component.getAccessibleContext().setAccessibleName( methodComboBoxAccessibleName );
			}
		}

		JButton removeButton = createNoFrameButton();
		// The action keeps this row's three controls so that it later removes exactly this row.
		RemoveUriAction action = new RemoveUriAction( removeButton, uriField, methodBox );
		removeButton.setAction( action );
		removeButton.setBorder( new EmptyBorder( 2, 2, 2, 2 ) );
		removeButton.getAccessibleContext().setAccessibleName( "remove url button " + fieldCounter );
		UISupport.setFocusOnBorderLessButton( removeButton );

		removeButton.setRolloverIcon( (ImageIcon)action.getValue( "rolloverIcon" ) );
		removeButton.addMouseListener( new ActionButtonListener() );
		uriListPanel.add( methodBox, ( "push,al left" ) );
		uriListPanel.add( uriField );
		// wrap ends the row, so the next createUrlField call starts a new line.
		uriListPanel.add( removeButton, "wrap" );
		methods.add( methodBox );
		urls.add( uriField );
		// The field is already in urls at this point, so the readiness check triggered by its
		// edits includes it.
		addListener( uriField );
		fieldCounter++;
	}

	/**
	 * Changes a button's text colour while the pointer is over it and restores it when the pointer
	 * leaves; used on both the Add and Remove buttons.
	 */
	private static class ActionButtonListener extends MouseAdapter
	{
		public void mouseEntered( MouseEvent e )
		{
			if( e.getSource() instanceof JButton )
				( ( JButton )e.getSource() ).setForeground( GlobalStyles.Wizard.BUTTON_HOVERED_FOREGROUND );
		}

		public void mouseExited( MouseEvent e )
		{
			( ( JButton )e.getSource() ).setForeground( GlobalStyles.Wizard.BUTTON_FOREGROUND );
		}
	}

	/**
	 * Appends a new empty row; readiness does not change because the new field has no text.
	 */
	class AddUriAction extends AbstractAction
	{
		private static final String addLabel = "Add URL";

		public AddUriAction()
		{
			super( addLabel, SVGCollectionManager.getOrCreateImage( "/wizard_add_icon.svg", SVGIconState.DEFAULT ) );
			putValue( "rolloverIcon",
					SVGCollectionManager.getOrCreateImage( "/wizard_add_icon.svg", SVGIconState.HOVERED ) );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			createUrlField();
			// Revalidate so the layout places the new row, then repaint to show it.
			URLSetupPanelBase.this.revalidate();
			URLSetupPanelBase.this.repaint();
		}
	}

	/**
	 * Removes one row from both the panel and the parallel lists.
	 */
	class RemoveUriAction extends AbstractAction
	{
		private static final String removeLabel = "Remove";
		JTextField urlField;
		JComboBox<RestRequestInterface.HttpMethod> methodBox;
		JButton removeButton;

		public RemoveUriAction( JButton removeButton, JTextField urlField,
				JComboBox<RestRequestInterface.HttpMethod> methodBox )
		{
			super( removeLabel, SVGCollectionManager.getOrCreateImage( "/wizard_remove_icon.svg", SVGIconState.DEFAULT ) );
			putValue( "rolloverIcon",
					SVGCollectionManager.getOrCreateImage( "/wizard_remove_icon.svg", SVGIconState.HOVERED ) );
			this.urlField = urlField;
			this.methodBox = methodBox;
			this.removeButton = removeButton;
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			// All three controls and both list entries are removed together, so index i of urls
			// and methods still refers to the same row.
			uriListPanel.remove( urlField );
			uriListPanel.remove( removeButton );
			urls.remove( urlField );
			methods.remove( methodBox );
			uriListPanel.remove( methodBox );
			// Readiness is recomputed because the removed field may have held the only text; with
			// no rows left the result is false.
			setReadyToProceed( urlFieldsContainLeastOneValue() );
			URLSetupPanelBase.this.revalidate();
			URLSetupPanelBase.this.repaint();
			// Numbering restarts only when no rows remain, so the next new first row is labelled 1
			// again.
			if( urls.isEmpty() )
			{
				fieldCounter = 1;
			}
		}

	}
}
