/*
 * Wizard step that lets the user pick one existing test case from the workspace's project tree.
 * build shows a NavigatorTree filtered to projects, test suites and test cases, expands every row,
 * and listens for selection changes, and only a WsdlTestCase node marks the step ready. proceed
 * then puts the selection into the wizard context under "testCase", where
 * SelectLoadUITemplateForExistingTestCasePanel reads it back.
 */
package com.eviware.loadui.ui.view.test.add.wizard;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.NavigatorModelItemFilter;
import com.eviware.soapui.ui.NavigatorTree;
import com.welvitro.ready.ui.WizardStepPanel;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

public class SelectExistingTestCasePanel extends WizardStepPanel
{
	private final static MessageSupport messages = MessageSupport.getMessages( SelectExistingTestCasePanel.class );

	private JPanel existingAPI;
	private JPanel treeBoxer;
    private JScrollPane treeScroller;

	/**
	 * Holds the current tree selection when it is a WsdlTestCase, otherwise null; proceed copies
	 * it into the context as it is.
	 */
	private WsdlTestCase selectedTestCase = null;

	public SelectExistingTestCasePanel()
	{
		setLayout( GlobalStyles.growFillLayout() );
		doBuild();
	}

	@Override
	public String getStepName()
	{
		return messages.get( "SelectExistingTestCasePanel.steps.descripiton.selectTestCase" );
	}

	@Override
	public boolean proceed()
	{
	    // Returns true without checking, because the selection listener keeps the step marked not
	    // ready while selectedTestCase is null.
	    getContext().put("testCase", selectedTestCase);
		return true;
	}

	@Override
	protected Component build()
	{

		existingAPI = new JPanel( new MigLayout( "wrap,fillx", "16[grow,fill]16", "8[]16[]0" ) );
		existingAPI.add( createHeaderLabel( messages.get( "SelectExistingTestCasePanel.SelectFromExistingAPI" ) ) );

		NavigatorModelItemFilter interfaceFilter = new NavigatorModelItemFilter()
		{
			@Override
			public boolean canExclude( Class<? extends ModelItem> modelItemClass )
			{
				// Answers true for every model class except Project, TestCase and TestSuite, so
				// only those three kinds remain candidates for the tree.
				return !modelItemClass.equals( Project.class ) && !modelItemClass.equals( TestCase.class )
						&& !modelItemClass.equals( TestSuite.class );
			}

			@Override
			public boolean accepts( ModelItem modelItem )
			{
				// A project is shown only when it is open and has at least one test suite, so
				// closed projects and projects without suites are hidden.
				if( modelItem instanceof Project )
				{
					return ( ( Project )modelItem ).isOpen() && ( ( Project )modelItem ).getTestSuiteCount() > 0 ? true
							: false;
				}
				else if( modelItem instanceof TestCase || modelItem instanceof TestSuite )
					return true;

				return false;
			}
		};

		final NavigatorTree navigatorTree = new NavigatorTree( SoapUI.getWorkspace(), "Projects", interfaceFilter );
		navigatorTree.setRootVisible(false);
		navigatorTree.setShowsRootHandles(true);
		navigatorTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

		navigatorTree.addTreeSelectionListener( new TreeSelectionListener()
		{

			@Override
			public void valueChanged( TreeSelectionEvent e )
			{
				// Reset first so that selecting a project or suite node, or clearing the
				// selection, marks the step not ready instead of keeping an earlier test case.
				selectedTestCase = null;
				final TreePath treePath = e.getNewLeadSelectionPath();
				if( treePath != null )
				{
					// The cast assumes every node in this tree is a SoapUITreeNode.
					SoapUITreeNode treeNode = ( SoapUITreeNode )treePath.getLastPathComponent();
					if( treeNode != null )
					{
						if( treeNode.getModelItem() instanceof WsdlTestCase )
							selectedTestCase = ( WsdlTestCase )treeNode.getModelItem();
					}
				}
				setReadyToProceed( ( selectedTestCase != null ) );
			}
		} );

		treeBoxer = new JPanel(new BorderLayout());
		treeBoxer.setPreferredSize( new Dimension( 600, 460 ) );


		treeBoxer.setBorder( BorderFactory.createLineBorder( GlobalStyles.defaultBorderColor() ) );
        treeScroller = new JScrollPane( navigatorTree );
		treeScroller.setBorder( BorderFactory.createEmptyBorder() );
		treeScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treeScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		treeBoxer.add( treeScroller );



		existingAPI.add( treeBoxer, "Center" );

		// Starts at row 0 with the current row count; expandAllNodes continues over the rows that
		// each expansion reveals.
		expandAllNodes( navigatorTree, 0, navigatorTree.getRowCount() );

		// The step starts not ready because nothing is selected yet.
		setReadyToProceed( false );

		return existingAPI;
	}

	private void expandAllNodes( JTree tree, int startingIndex, int rowCount )
	{
		// Expands rows from startingIndex up to rowCount, which is the row count when this call
		// began.
		for( int i = startingIndex; i < rowCount; ++i )
			tree.expandRow( i );

		// Expanding rows adds their children as new rows, so the count grows. For example, 3 top
		// rows that reveal 4 children give 7 rows, and the next call expands rows 3 to 6.
		// Recursion stops once a pass adds no rows.
		if( tree.getRowCount() != rowCount )
			expandAllNodes( tree, rowCount, tree.getRowCount() );
	}
}
