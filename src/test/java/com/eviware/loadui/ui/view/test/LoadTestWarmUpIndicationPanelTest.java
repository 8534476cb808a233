package com.eviware.loadui.ui.view.test;

import org.junit.Test;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoadTestWarmUpIndicationPanelTest
{
	@Test
	public void countsTheWarmUpDownAndEndsIt() throws Exception
	{
		LoadTestWarmUpIndicationPanel panel = new LoadTestWarmUpIndicationPanel();
		SwingUtilities.invokeAndWait( () -> panel.startIndication( 1 ) );
		assertTrue( panel.isVisible() );
		Thread.sleep( 2600 );
		SwingUtilities.invokeAndWait( () -> {
		} );
		assertFalse( panel.isVisible() );
		assertEquals( -1, panel.getWarmUpTime() );
	}
}
