/*
 * Extends the project wizard with a switch between creating a new test case through the inherited
 * branch buttons and picking an existing test case from a workspace project. buildContent wraps
 * the parent content with two mode buttons and a CardLayout holding one card per mode. The project
 * combo fills a checkbox list through updateTree, and selectTestCase keeps one box checked. The
 * mode buttons set useOverridenWizardMode, which showBranch reads to open
 * LoadUITestTemplateSelectorDialog for the chosen test case or to defer to the parent's branch
 * flow.
 */
package com.eviware.loadui.ui.view.test.add.testcase;

import com.eviware.loadui.ui.view.test.add.templates.LoadUITestTemplateSelectorDialog;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.readydialog.NewProjectWizardDialog;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings( "serial" )
public class NewLoadUITestExistingTestCaseBranchDialog extends NewProjectWizardDialog
{
	private static final MessageSupport messages = MessageSupport
			.getMessages( NewLoadUITestExistingTestCaseBranchDialog.class );

	private JPanel switcher;
	private JComboBox<WsdlProject> projectComboBox;
	private JPanel testCaseTreePanel;
	/**
	 * Maps each listed test case to its checkbox; it is rebuilt on every updateTree, and the
	 * checked box marks the selection.
	 */
	private HashMap<WsdlTestCase, JCheckBox> availableTestCases;
	private JScrollPane treeScroller;
	private JPanel treeBoxer;
	private JPanel existingAPI;
	private JPanel bodyPanel;

	/**
	 * Holds only the two mode buttons; highlightLoadTestCreationWayButtons matches them by their
	 * text.
	 */
	private JPanel testCaseObtainWaySelectorPanel;

	/**
	 * False runs the parent's branch flow in showBranch; true uses the selected existing test
	 * case.
	 */
	private boolean useOverridenWizardMode = false;

	public NewLoadUITestExistingTestCaseBranchDialog( Workspace workspace, String title, String description,
			String helpLinkText, String helpLinkUrl )
	{
		super( workspace, title, description, helpLinkText, helpLinkUrl );
	}

	/**
	 * The message text serves three roles: button label, CardLayout card name and highlight key,
	 * so the three match only because each takes its string from here.
	 */
	private static String getLayoutName( boolean existingTestCase )
	{
		return messages
				.get( existingTestCase ? "NewLoadUITestExistingTestCaseBranchDialog.SelectExistingTestCase"
						: "NewLoadUITestExistingTestCaseBranchDialog.CreateNewTestCase" );
	}

	@Override
	protected JComponent buildContent()
	{
		// Relies on the parent returning a JPanel; any other component type fails this cast.
		JPanel contentPanel = ( JPanel )super.buildContent();

		bodyPanel = new JPanel( new MigLayout( "wrap", "0[grow,fill]0", "0[]0" ) );

		JPanel switchPanel = new JPanel( new MigLayout( "wrap", "8[grow,fill]8", "0[]8[]8" ) );

		switchPanel.add( new JLabel( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.SelectionLabel" ) ) );

		testCaseObtainWaySelectorPanel = new JPanel( new MigLayout( "wrap 2", "0[]8[]0", "0[]0" ) );
		// The create-new button is added first, then the existing-test-case button.
		testCaseObtainWaySelectorPanel.add( new ReadyApiButton( new SelectTestCaseCreationWayAction( false ) ) );
		testCaseObtainWaySelectorPanel.add( new ReadyApiButton( new SelectTestCaseCreationWayAction( true ) ) );

		switchPanel.add( testCaseObtainWaySelectorPanel );
		bodyPanel.add( switchPanel );

		// A CardLayout shows the first card added, so createNewPanel is visible at start.
		switcher = new JPanel( new CardLayout() );

		JPanel createNewPanel = new JPanel( new MigLayout( "wrap", "8[]8" ) );
		createNewPanel.add( new JLabel( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.NewTestCaseLabel" ) ) );
		createNewPanel.add( createBranchLabelPanel() );
		switcher.add( createNewPanel, messages.get( "NewLoadUITestExistingTestCaseBranchDialog.CreateNewTestCase" ) );

		// The map must exist before the updateTree call below, which clears it.
		availableTestCases = new HashMap<WsdlTestCase, JCheckBox>();
		existingAPI = new JPanel( new MigLayout( "wrap,fillx", "8[grow,fill]8", "8[]0" ) );

		existingAPI.add( new JLabel( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.SelectFromExistingAPI" ) ) );

		existingAPI.add( new JLabel( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.SelectProject" ) ) );

		projectComboBox = new JComboBox<WsdlProject>();
		projectComboBox.setRenderer( new ListCellRenderer<WsdlProject>()
		{
			@Override
			public Component getListCellRendererComponent( JList<? extends WsdlProject> list, WsdlProject value,
					int index, boolean isSelected, boolean cellHasFocus )
			{
				JLabel label = value != null ? new JLabel( value.getName(), value.getIcon(), JLabel.LEFT ) : new JLabel();

				label.setOpaque( true );
				label.setBorder( BorderFactory.createEmptyBorder( 4, 0, 4, 0 ) );

				if( isSelected )
				{
					label.setForeground( list.getSelectionForeground() );
					label.setBackground( list.getSelectionBackground() );
				}
				else
				{
					label.setForeground( list.getForeground() );
					label.setBackground( list.getBackground() );
				}
				return label;
			}
		} );

		testCaseTreePanel = new JPanel( new MigLayout( "fillx,wrap", "8[grow,fill]8", "8[]8" ) );

		existingAPI.add( projectComboBox );
		// Only WsdlProject entries are listed. The first one added becomes the selected item, and
		// because the listener is attached later, this fill does not trigger updateTree.
		for( Project project : SoapUI.getWorkspace().getProjectList() )
		{
			if( project instanceof WsdlProject )
			{
				projectComboBox.addItem( ( WsdlProject )project );
			}
		}
		treeBoxer = new JPanel( new BorderLayout() );
		treeBoxer.setPreferredSize( new Dimension( 600, 200 ) );

		treeScroller = new JScrollPane( testCaseTreePanel );
		treeScroller.setBorder( BorderFactory.createEmptyBorder() );
		treeScroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		treeScroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

		treeBoxer.add( treeScroller );

		existingAPI.add( treeBoxer, BorderLayout.CENTER );

		switcher.add( existingAPI, messages.get( "NewLoadUITestExistingTestCaseBranchDialog.SelectExistingTestCase" ) );
		// The filler with the push constraint takes up the spare space below the list.
		existingAPI.add( new JPanel(), "push" );

		bodyPanel.add( switcher );

		projectComboBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				updateTree();
			}
		} );

		// Builds the list for the initially selected project, since filling the combo fired no
		// listener.
		updateTree();

		// Highlights the create-new button to match the card shown at start.
		highlightLoadTestCreationWayButtons( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.CreateNewTestCase" ) );

		contentPanel.add( bodyPanel );

		return contentPanel;
	}

	private void updateTree()
	{
		// Old rows and map entries are cleared first, so checkboxes from the previous project can
		// no longer be selected.
		testCaseTreePanel.removeAll();
		availableTestCases.clear();

		// The refresh is queued on the event thread, so it runs after this method has added the
		// new rows below.
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				testCaseTreePanel.revalidate();
				testCaseTreePanel.repaint();

				treeBoxer.revalidate();
				treeBoxer.repaint();

				treeScroller.revalidate();
				treeScroller.repaint();

				existingAPI.revalidate();
				existingAPI.repaint();

				switcher.revalidate();
				switcher.repaint();

				bodyPanel.revalidate();
				bodyPanel.repaint();
			}
		} );

		// Null when the workspace has no WsdlProject; the list then stays empty.
		WsdlProject project = ( WsdlProject )projectComboBox.getSelectedItem();
		if( project != null )
		{
			// The first test case in suite and case order is auto-selected; with suite A empty and
			// suite B holding b1 and b2, b1 gets checked.
			WsdlTestCase firstTestCase = null;
			for( WsdlTestSuite wsdlTestSuite : project.getTestSuiteList() )
			{
				JPanel firstLevelPanel = new JPanel( new MigLayout( "wrap", "0[grow,fill]", "0[]0" ) );
				firstLevelPanel.add( new JLabel( wsdlTestSuite.getName(), wsdlTestSuite.getIcon(), JLabel.LEFT ) );
				testCaseTreePanel.add( firstLevelPanel );

				for( final WsdlTestCase wsdlTestCase : wsdlTestSuite.getTestCaseList() )
				{
					if( firstTestCase == null )
					{
						firstTestCase = wsdlTestCase;
					}

					JPanel secondLevelPanel = new JPanel( new MigLayout( "wrap 2", "8[]4[grow,fill]", "0[]0" ) );

					JCheckBox selectionCheckBox = new JCheckBox();

					// Clicking a checked box unchecks it, then selectTestCase checks it again, so
					// the selection cannot be cleared by clicking.
					selectionCheckBox.addActionListener( new ActionListener()
					{
						@Override
						public void actionPerformed( ActionEvent e )
						{
							selectTestCase( wsdlTestCase );
						}
					} );

					availableTestCases.put( wsdlTestCase, selectionCheckBox );
					secondLevelPanel.add( selectionCheckBox );

					JLabel selectionLabel = new JLabel( wsdlTestCase.getName(), wsdlTestCase.getIcon(), JLabel.LEFT );
					// Clicking the name selects the test case just as the checkbox does.
					selectionLabel.addMouseListener( new MouseAdapter()
					{
						@Override
						public void mouseClicked( MouseEvent e )
						{
							selectTestCase( wsdlTestCase );
						}
					} );

					secondLevelPanel.add( selectionLabel );
					testCaseTreePanel.add( secondLevelPanel );
				}
			}

			if( firstTestCase != null )
			{
				selectTestCase( firstTestCase );
			}
		}
	}

	/**
	 * Checks the box of the test case equal to the argument and unchecks all others, then gives
	 * the checked box focus.
	 */
	private void selectTestCase( WsdlTestCase wsdlTestCase )
	{
		for( WsdlTestCase testCase : availableTestCases.keySet() )
		{
			JCheckBox checkBox = availableTestCases.get( testCase );
			boolean isSelected = testCase.equals( wsdlTestCase );

			checkBox.setSelected( isSelected );
			if( isSelected )
			{
				checkBox.requestFocus();
			}
		}
	}

	/**
	 * Returns the test case whose box is checked, or null if the list is empty or nothing is
	 * checked; HashMap order does not matter because at most one box is checked.
	 */
	private WsdlTestCase getSelectedTestCase()
	{
		for( WsdlTestCase testCase : availableTestCases.keySet() )
		{
			JCheckBox checkBox = availableTestCases.get( testCase );
			if( checkBox.isSelected() )
			{
				return testCase;
			}
		}
		return null;
	}

	private void highlightLoadTestCreationWayButtons( String layoutId )
	{
		for( Component component : testCaseObtainWaySelectorPanel.getComponents() )
		{
			if( component instanceof ReadyApiButton )
			{
				ReadyApiButton readyApiButton = ( ReadyApiButton )component;
				// Highlights only the button whose text equals layoutId and clears every other
				// one.
				readyApiButton.setHighlighted( readyApiButton.getText().equals( layoutId ) );
			}
		}
	}

	private void updateWizardMode( boolean existingTestCase )
	{
		useOverridenWizardMode = existingTestCase;
		highlightLoadTestCreationWayButtons( getLayoutName( existingTestCase ) );
		// && binds before ||, so Next is enabled by a selected test case in existing mode or by
		// any selected branch button; a branch button chosen earlier still enables it in existing
		// mode with no test case.
		getNextButton().setEnabled( existingTestCase && getSelectedTestCase() != null || getSelectedBranchButton() != null );
	}

	@Override
	protected void showBranch()
	{
		// In existing mode the wizard closes before the template selector opens; with no test case
		// checked an error is shown and the wizard stays open.
		if( useOverridenWizardMode )
		{
			WsdlTestCase testCase = getSelectedTestCase();
			if( testCase != null )
			{
				closeWithOkResult();
				LoadUITestTemplateSelectorDialog dialog = new LoadUITestTemplateSelectorDialog( testCase );
				dialog.show();
			}
			else
			{
				UISupport.showErrorMessage( messages.get( "NewLoadUITestExistingTestCaseBranchDialog.SelectExistingTestCaseFirst" ) );
			}
		}
		else
		{
			super.showBranch();
		}
	}

	private class SelectTestCaseCreationWayAction extends AbstractAction
	{
		private boolean existingTestCase;

		public SelectTestCaseCreationWayAction( boolean existingTestCase )
		{
			// The button label is the card name, which lets the highlight lookup match it.
			super( getLayoutName( existingTestCase ) );

			this.existingTestCase = existingTestCase;
		}

		/**
		 * Switches to the matching card, then updates the mode flag, the highlight and the Next
		 * button.
		 */
		@Override
		public void actionPerformed( ActionEvent e )
		{
			( ( CardLayout )switcher.getLayout() ).show( switcher, getLayoutName( existingTestCase ) );
			updateWizardMode( existingTestCase );
		}
	}
}
