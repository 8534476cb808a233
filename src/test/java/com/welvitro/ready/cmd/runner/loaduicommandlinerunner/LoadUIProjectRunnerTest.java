package com.welvitro.ready.cmd.runner.loaduicommandlinerunner;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class LoadUIProjectRunnerTest
{
	@Test
	public void readsItsOptionsAndStopsAtTheLicenceCheck() throws Exception
	{
		assertEquals( -1, new LoadUIProjectRunner().runFromCommandLine( new String[] { "-h" } ) );
		assertEquals( -1, new LoadUIProjectRunner().runFromCommandLine( new String[] { "-q", "project.xml" } ) );

		File project = File.createTempFile( "load", "-soapui-project.xml" );
		File licence = File.createTempFile( "loadui", ".key" );
		Files.write( licence.toPath(), "no licence".getBytes() );
		new WsdlProject().saveIn( project );
		System.setProperty( "licenseFilePath", licence.getPath() );
		try
		{
			LoadUIProjectRunner runner = new LoadUIProjectRunner();
			assertEquals( -1, runner.runFromCommandLine( new String[] { "-x", "secret", "-l", "1", project.getPath() } ) );
			assertEquals( "secret", runner.getProjectPassword() );
		}
		finally
		{
			System.clearProperty( "licenseFilePath" );
			project.delete();
			licence.delete();
		}
	}
}
