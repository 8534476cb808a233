package com.eviware.loadui.ui.actions.toolbar;

import com.eviware.loadui.api.events.command.scenario.LoadScenarioCreateCommand;
import com.eviware.loadui.cmd.LoadUICmdBaseModule;
import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.google.inject.Guice;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.impl.LoadUITestUtils;
import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import org.junit.Test;

import javax.swing.Action;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RunAndStopLoadUITestActionTest
{
	@Test
	public void startsAndStopsTheSelectedLoadTest() throws Exception
	{
		Guice.createInjector( new LoadUICmdBaseModule(), binder -> binder.bind( BeanInjector.class ).asEagerSingleton() );
		ReadyApiEventBus eventBus = ReadyApiCoreModule.getEventBus();
		LoadUITestUtils loadUITestUtils = new LoadUITestUtils();
		LoadUITestPro loadTest = new LoadUITestPro( new WsdlProject(), new LoadUITestConfig(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement( "loadTest" ) ) );
		LoadTestFacadeImpl facade = (LoadTestFacadeImpl)loadUITestUtils.asLoadUITest( loadTest ).getLoadTestFacade();
		eventBus.post( new LoadScenarioCreateCommand( facade.getProjectId(), "Scenario 1" ) );
		( (LoadScenario)facade.getScenarios().get( 0 ) ).getSceneItem().setLimit( "Time", 60 );

		RunAndStopLoadUITestAction action = new RunAndStopLoadUITestAction( loadUITestUtils, eventBus );
		assertFalse( action.isEnabled() );
		eventBus.post( new ModelItemSelectionMessage( loadTest, null ) );
		assertTrue( action.isEnabled() );
		Object runLabel = action.getValue( Action.NAME );

		action.actionPerformed( null );
		assertTrue( facade.isRunning() );
		assertNotEquals( runLabel, action.getValue( Action.NAME ) );

		action.actionPerformed( null );
		assertTrue( facade.awaitCompletion( 10000 ) );
		assertFalse( facade.isRunning() );
		assertEquals( runLabel, action.getValue( Action.NAME ) );
	}
}
