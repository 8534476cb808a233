package com.welvitro.loadui.view.scenario;

import com.eviware.loadui.impl.engine.LoadTestFacadeImpl;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import org.junit.Test;

import java.awt.GraphicsEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

public class SelectScenarioNameDialogTest
{
	@Test
	public void takesOnlyANewNonEmptyName()
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		UISupport.setDialogs( new ConsoleDialogs() );
		LoadTestFacadeImpl facade = new LoadTestFacadeImpl( "Load" );
		facade.createScenario( "Scenario 1" );
		SelectScenarioNameDialog dialog = new SelectScenarioNameDialog( facade, "New scenario", "Name" );
		dialog.confirm( " scenario 1 " );
		assertNull( dialog.getValue() );
		dialog.confirm( "  " );
		assertNull( dialog.getValue() );
		dialog.confirm( " Main " );
		assertEquals( "Main", dialog.getValue() );
		facade.release();
	}
}
