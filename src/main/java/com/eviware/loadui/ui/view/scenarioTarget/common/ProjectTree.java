package com.eviware.loadui.ui.view.scenarioTarget.common;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * A button that opens the tree of the targets a scenario can take: the test cases of its load
 * test's project under their suites. Choosing a test case selects it as the target and fires the
 * "selectedItem" property with the target's name.
 */
public class ProjectTree extends JButton
{
	private static final MessageSupport messages = MessageSupport.getMessages( ProjectTree.class );

	private final JPopupMenu popup = new JPopupMenu();
	private LoadTarget selectedTarget;

	public ProjectTree( LoadScenario loadScenario, LoadTarget target )
	{
		selectedTarget = target;
		setText( target == null ? messages.get( "ProjectTree.SelectTarget" ) : nameOf( target ) );

		DefaultMutableTreeNode root = new DefaultMutableTreeNode( loadScenario.getLoadTestFacade().getTitle() );
		Map<String, DefaultMutableTreeNode> suites = new LinkedHashMap<>();
		for( LoadTarget available : loadScenario.getAvailableTargets() )
		{
			if( !( available instanceof TestCaseLoadTarget ) )
				continue;
			String suiteName = ( (TestCaseLoadTarget)available ).getTestCase().getTestSuite().getName();
			suites.computeIfAbsent( suiteName, name -> {
				DefaultMutableTreeNode suite = new DefaultMutableTreeNode( name );
				root.add( suite );
				return suite;
			} ).add( new DefaultMutableTreeNode( new TargetItem( available ) ) );
		}

		JTree tree = new JTree( root );
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		for( int row = 0; row < tree.getRowCount(); row++ )
			tree.expandRow( row );
		tree.addTreeSelectionListener( e -> {
			Object node = e.getPath().getLastPathComponent();
			Object item = ( (DefaultMutableTreeNode)node ).getUserObject();
			if( item instanceof TargetItem )
			{
				String oldName = getText();
				selectedTarget = ( (TargetItem)item ).target;
				setText( item.toString() );
				popup.setVisible( false );
				firePropertyChange( "selectedItem", oldName, item.toString() );
			}
		} );
		JScrollPane scrollPane = new JScrollPane( tree );
		scrollPane.setPreferredSize( new Dimension( 300, 250 ) );
		popup.add( scrollPane );
		setComponentPopupMenu( popup );
		addActionListener( e -> popup.show( this, 0, getHeight() ) );
	}

	public LoadTarget getSelectedTarget()
	{
		return selectedTarget;
	}

	private static String nameOf( LoadTarget target )
	{
		return target instanceof TestCaseLoadTarget ? ( (TestCaseLoadTarget)target ).getTestCase().getName() : target.getId();
	}

	private static final class TargetItem
	{
		private final LoadTarget target;

		private TargetItem( LoadTarget target )
		{
			this.target = target;
		}

		@Override
		public String toString()
		{
			return nameOf( target );
		}
	}

	private WsdlTestCase otherTestCase;

	/**
	 * Also offers the test cases of the other projects of the list, which have no target in the
	 * scenario yet.
	 */
	public ProjectTree( List<?> projectList, LoadScenario loadScenario, LoadTarget target )
	{
		this( loadScenario, target );
		JTree tree = ( JTree )( ( JScrollPane )popup.getComponent( 0 ) ).getViewport().getView();
		DefaultMutableTreeNode root = ( DefaultMutableTreeNode )tree.getModel().getRoot();
		for( Object project : projectList )
		{
			if( project == loadScenario.getLoadTestFacade().getRAProject() || !( project instanceof WsdlProject ) )
				continue;
			DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode( ( ( WsdlProject )project ).getName() );
			for( WsdlTestSuite testSuite : ( ( WsdlProject )project ).getTestSuiteList() )
				for( WsdlTestCase testCase : testSuite.getTestCaseList() )
					projectNode.add( new DefaultMutableTreeNode( new OtherTestCaseItem( testCase ) ) );
			root.add( projectNode );
		}
		( ( DefaultTreeModel )tree.getModel() ).reload();
		tree.addTreeSelectionListener( e -> {
			Object item = ( ( DefaultMutableTreeNode )e.getPath().getLastPathComponent() ).getUserObject();
			if( item instanceof OtherTestCaseItem )
			{
				String oldName = getText();
				selectedTarget = null;
				otherTestCase = ( ( OtherTestCaseItem )item ).testCase;
				setText( item.toString() );
				popup.setVisible( false );
				firePropertyChange( "selectedItem", oldName, item.toString() );
			}
		} );
	}

	/**
	 * The test case of the chosen target, or the chosen test case of another project.
	 */
	public WsdlTestCase getSelectedTestCase()
	{
		return selectedTarget instanceof TestCaseLoadTarget ? ( ( TestCaseLoadTarget )selectedTarget ).getTestCase()
				: selectedTarget == null ? otherTestCase : null;
	}

	private static final class OtherTestCaseItem
	{
		private final WsdlTestCase testCase;

		private OtherTestCaseItem( WsdlTestCase testCase )
		{
			this.testCase = testCase;
		}

		@Override
		public String toString()
		{
			return testCase.getName() + " (" + testCase.getProject().getName() + ")";
		}
	}
}
