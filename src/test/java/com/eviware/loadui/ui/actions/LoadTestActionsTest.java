package com.eviware.loadui.ui.actions;

import com.eviware.loadui.impl.engine.LoadScenarioImpl;
import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.loadui.ui.actions.loaduitest.CloneLoadUITestAction;
import com.eviware.loadui.ui.actions.loaduitest.DeleteLoadUITestAction;
import com.eviware.loadui.ui.actions.project.ImportLoadUIAction;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.load.impl.LoadUITestUtils;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the load test actions of the project and load test menus rest on.
 */
public class LoadTestActionsTest
{
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	private final LoadUITestUtils loadUITestUtils = new LoadUITestUtils();

	private LoadTestFacadeImpl loadTestWithATarget( WsdlProjectPro project, LoadUITestPro loadTest )
	{
		WsdlTestCase testCase = project.addNewTestSuite( "Suite" ).addNewTestCase( "Case" );
		LoadTestFacadeImpl facade = (LoadTestFacadeImpl)loadUITestUtils.asLoadUITest( loadTest ).getLoadTestFacade();
		LoadScenarioImpl scenario = facade.createScenario( "Main" );
		scenario.addTarget( new TestCaseLoadTarget( testCase, scenario.getId(), null ) );
		return facade;
	}

	@Test
	public void aCloneCopiesTheTestAsItIsNowAndARunningTestIsNotDeleted() throws Exception
	{
		// the user says yes to the deletion
		UISupport.setDialogs( new ConsoleDialogs()
		{
			@Override
			public boolean confirm( String question, String title )
			{
				return true;
			}
		} );
		WsdlProjectPro project = new WsdlProjectPro();
		LoadUITestPro loadTest = project.addNewLoadUITest( "Load" );
		LoadTestFacadeImpl facade = loadTestWithATarget( project, loadTest );

		new CloneLoadUITestAction( loadUITestUtils ).perform( loadTest, null );
		LoadTestModelItem copy = project.getLoadUITestList().get( 1 );
		assertEquals( "Copy of Load", copy.getName() );
		LoadScenario copied = (LoadScenario)loadUITestUtils.asLoadUITest( copy ).getLoadTestFacade().getScenarios().get( 0 );
		assertEquals( "Main", copied.getName() );
		assertEquals( 1, copied.getLoadTargets().size() );

		( (LoadScenario)facade.getScenarios().get( 0 ) ).getSceneItem().setLimit( "Time", 60 );
		facade.startTest();
		new DeleteLoadUITestAction( loadUITestUtils ).perform( loadTest, null );
		assertEquals( 2, project.getLoadUITestList().size() );
		facade.stopTest();
		assertTrue( facade.awaitCompletion( 10000 ) );
		new DeleteLoadUITestAction( loadUITestUtils ).perform( loadTest, null );
		assertEquals( List.of( copy ), project.getLoadUITestList() );
		assertEquals( 1, project.getConfig().getLoadUITestList().size() );
	}

	@Test
	public void importTakesTheLoadTestsOfAProjectFileAndNothingFromAFileWithout() throws Exception
	{
		UISupport.setDialogs( new ConsoleDialogs() );
		WsdlProjectPro source = new WsdlProjectPro();
		loadTestWithATarget( source, source.addNewLoadUITest( "Load" ) );
		File withLoadTests = folder.newFile( "with.xml" );
		source.saveIn( withLoadTests );
		File without = folder.newFile( "without.xml" );
		new WsdlProjectPro().saveIn( without );

		WsdlProjectPro target = new WsdlProjectPro();
		ImportLoadUIAction action = new ImportLoadUIAction();
		assertEquals( 0, action.importLoadTests( target, without ) );
		assertTrue( target.getLoadUITestList().isEmpty() );
		assertEquals( 1, action.importLoadTests( target, withLoadTests ) );
		LoadTestModelItem imported = target.getLoadUITestList().get( 0 );
		assertEquals( "Load", imported.getName() );
		assertEquals( "Main", ( (LoadScenario)loadUITestUtils.asLoadUITest( imported ).getLoadTestFacade().getScenarios()
				.get( 0 ) ).getName() );
	}
}
