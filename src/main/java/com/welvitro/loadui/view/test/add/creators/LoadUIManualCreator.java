package com.welvitro.loadui.view.test.add.creators;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user pick by hand the test case that a new load test runs: the project's test cases
 * under their suites. It is "armed" while a test case is picked.
 */
public class LoadUIManualCreator
{
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );
	private final WsdlProject project;
	private final String mainLabel;
	private final String helpLabel;
	private final String helpUrl;
	private WsdlTestCase selectedTestCase;

	public LoadUIManualCreator( WsdlProject project, String mainLabel, String helpLabel, String helpUrl )
	{
		this.project = project;
		this.mainLabel = mainLabel;
		this.helpLabel = helpLabel;
		this.helpUrl = helpUrl;
	}

	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		changeSupport.addPropertyChangeListener( listener );
	}

	public WsdlTestCase getSelectedTestCase()
	{
		return selectedTestCase;
	}

	public Component buildUI( SwingBuilder builder )
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( project.getName() );
		for( WsdlTestSuite testSuite : project.getTestSuiteList() )
		{
			DefaultMutableTreeNode suiteNode = new DefaultMutableTreeNode( testSuite.getName() );
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
				suiteNode.add( new DefaultMutableTreeNode( new TestCaseItem( testCase ) ) );
			root.add( suiteNode );
		}
		JTree tree = new JTree( root );
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		for( int row = 0; row < tree.getRowCount(); row++ )
			tree.expandRow( row );
		tree.addTreeSelectionListener( e -> {
			Object item = ( ( DefaultMutableTreeNode )e.getPath().getLastPathComponent() ).getUserObject();
			select( item instanceof TestCaseItem ? ( ( TestCaseItem )item ).testCase : null );
		} );

		JPanel panel = new JPanel( new MigLayout( "wrap, ins 0", "[grow, fill]", "[][grow, fill][]" ) );
		panel.add( new JLabel( mainLabel ) );
		panel.add( new JScrollPane( tree ) );
		panel.add( UISupport.createLabelLink( helpUrl, helpLabel ) );
		return panel;
	}

	private void select( WsdlTestCase testCase )
	{
		boolean wasArmed = selectedTestCase != null;
		selectedTestCase = testCase;
		changeSupport.firePropertyChange( "armed", wasArmed, testCase != null );
	}

	private static final class TestCaseItem
	{
		private final WsdlTestCase testCase;

		private TestCaseItem( WsdlTestCase testCase )
		{
			this.testCase = testCase;
		}

		@Override
		public String toString()
		{
			return testCase.getName();
		}
	}
}
