/*
 * Base for one optional assertion in a wizard. getComponent builds a bordered panel with a bold
 * checkbox and a content panel that subclasses fill through fillContent, and the checkbox shows or
 * hides that content. applyAssertionTo adds an assertion to a target by the stored name and passes
 * it to applyExtraInfo for subclass settings. getComponent must run before setSelected,
 * isSelected, copyFrom or any item event, because it creates checkBox and contentPanel.
 */
package com.eviware.soapui.ui.readydialog.wizardpanels.wizardassertions;

import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CommonAssertionItem implements ItemListener
{
	static final Color backgroundColor = GlobalStyles.Wizard.COMMON_ASSERTION_ITEM_BACKGROUND;
	private String title;
	private String assertionName;
	private JCheckBox checkBox;
	private JPanel contentPanel;
	private MigLayout contentLayout = new MigLayout( "wrap 1, left", "20[grow, fill]16", "0[grow, fill]0" );

	/**
	 * Layouts offered to subclasses for their content: stacked label and field, a
	 * label-field-label row, or a three-column form.
	 */
	MigLayout stackedLayout = new MigLayout( "wrap 1, left", "20[grow, fill]16", "0[]8[]0" );

	MigLayout threeColumnLayout = new MigLayout( "wrap 3, left", "20[]16[80!,fill]8[]16", "0[]0" );
	MigLayout formLayout = new MigLayout( "wrap 3, left", "20[]8[grow, fill]8[88!]16", "0[32!]0" );

	CommonAssertionItem( String title, String assertionName )
	{
		this.title = title;
		this.assertionName = assertionName;
	}

	public void setSelected( boolean isSelect )
	{
		checkBox.setSelected( isSelect );
	}

	public boolean isSelected()
	{
		return checkBox.isSelected();
	}

	/**
	 * Always passes here; subclasses that take input override it to check that input.
	 */
	public boolean verifyParams()
	{
		return true;
	}

	public void applyAssertionTo( Assertable target )
	{
		// assertionName selects which assertion the target creates, and the returned assertion is
		// then handed to applyExtraInfo.
		TestAssertion assertion = target.addAssertion( assertionName );
		applyExtraInfo( assertion );
	}

	protected void applyExtraInfo( TestAssertion assertion )
	{
	}

	public JPanel getComponent()
	{
		JPanel panel = new JPanel();
		panel.setBorder( BorderFactory.createLineBorder( GlobalStyles.Wizard.COMMON_ASSERTION_ITEM_BORDER_COLOR, 1 ) );
		// hidemode 1 gives the hidden content panel zero size, so unchecking the box collapses the
		// item.
		panel.setLayout( new MigLayout( "wrap 1, left, hidemode 1", "16[grow, fill]16", "16[]8[]8" ) );
		panel.setBackground( backgroundColor );

		checkBox = ButtonFactory.createCheckBox( title );
		// Items start checked, so the content stays visible until the user unchecks the box.
		checkBox.setSelected( true );
		checkBox.setFont( checkBox.getFont().deriveFont( Font.BOLD ) );
		checkBox.addItemListener( this );
		checkBox.setFocusable( true );
		UISupport.setFocusLineBorder( checkBox );
		panel.add( checkBox );

		contentPanel = new JPanel();
		contentPanel.setLayout( contentLayout );
		contentPanel.setBackground( backgroundColor );

		panel.add( contentPanel );

		contentPanel.setVisible( checkBox.isSelected() );
		fillContent( contentPanel );

		return panel;
	}

	/**
	 * Copies only the checked state; subclasses also copy their own field values.
	 */
	public void copyFrom( CommonAssertionItem other )
	{
		boolean stat = other.isSelected();
		checkBox.setSelected( stat );
	}

	protected void fillContent( JPanel panel )
	{

	}

	@Override
	public void itemStateChanged( ItemEvent e )
	{
		contentPanel.setVisible( ( ( JCheckBox )e.getSource() ).isSelected() );
	}
}
