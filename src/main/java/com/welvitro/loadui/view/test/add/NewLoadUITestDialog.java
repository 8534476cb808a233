package com.welvitro.loadui.view.test.add;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Creates a load test in a project from the new-test form and opens it.
 */
public class NewLoadUITestDialog extends JDialog
{
	private final NewLoadUITestDialogLayout layout;
	private LoadTestModelItem loadTest;

	public NewLoadUITestDialog( LoadUIViewFactory viewFactory, WsdlProjectPro project )
	{
		setTitle( "New Load Test" );
		setModal( true );
		layout = viewFactory.createNewLoadUITestView( project );
		JButton okButton = new JButton( "OK" );
		okButton.addActionListener( e -> create() );
		JButton cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( e -> dispose() );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( okButton );
		buttons.add( cancelButton );
		getRootPane().setDefaultButton( okButton );
		add( layout, BorderLayout.CENTER );
		add( buttons, BorderLayout.SOUTH );
		pack();
	}

	public NewLoadUITestDialogLayout getLayoutView()
	{
		return layout;
	}

	void create()
	{
		loadTest = layout.createLoadTest();
		dispose();
		UISupport.refreshNavigator();
		UISupport.selectAndShow( loadTest );
	}

	/**
	 * The load test made, or null while none is.
	 */
	public LoadTestModelItem getLoadTest()
	{
		return loadTest;
	}
}
