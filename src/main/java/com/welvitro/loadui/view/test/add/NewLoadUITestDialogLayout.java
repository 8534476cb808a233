package com.welvitro.loadui.view.test.add;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.loadui.view.test.add.creators.inner.LoadUINewTestCreator;

import groovy.swing.SwingBuilder;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The form of a new load test of a project: its name and the test case that its first scenario
 * runs (or none, for an empty scenario).
 */
public class NewLoadUITestDialogLayout extends JPanel
{
	private final LoadUINewTestCreator creator;
	private final JComboBox<Object> testCaseBox = new JComboBox<>();

	@Inject
	public NewLoadUITestDialogLayout( @Assisted WsdlProject wsdlProject )
	{
		super( new MigLayout( "wrap 2", "[][grow, fill]" ) );
		creator = new LoadUINewTestCreator( wsdlProject );
		testCaseBox.addItem( "<none>" );
		for( WsdlTestSuite testSuite : wsdlProject.getTestSuiteList() )
			for( WsdlTestCase testCase : testSuite.getTestCaseList() )
				testCaseBox.addItem( new TestCaseItem( testCase ) );
		add( creator.buildUI( new SwingBuilder() ), "span 2" );
		add( new JLabel( "Test case" ) );
		add( testCaseBox );
	}

	public JComboBox<Object> getTestCaseBox()
	{
		return testCaseBox;
	}

	public LoadTestModelItem createLoadTest()
	{
		Object selected = testCaseBox.getSelectedItem();
		return creator.createLoadUITest( selected instanceof TestCaseItem ? ( (TestCaseItem)selected ).testCase : null );
	}

	private static class TestCaseItem
	{
		private final WsdlTestCase testCase;

		TestCaseItem( WsdlTestCase testCase )
		{
			this.testCase = testCase;
		}

		@Override
		public String toString()
		{
			return testCase.getTestSuite().getName() + " - " + testCase.getName();
		}
	}
}
