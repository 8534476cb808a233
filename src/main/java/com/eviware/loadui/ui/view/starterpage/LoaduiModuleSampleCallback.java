/*
 * Each method imports one bundled sample project, given by its resource path, through the
 * inherited importSampleProject and returns that call's boolean result; CALLBACK holds the string
 * "samples".
 */
package com.eviware.loadui.ui.view.starterpage;

import com.eviware.soapui.ui.AbstractSampleProjectImporter;

public class LoaduiModuleSampleCallback extends  AbstractSampleProjectImporter
{
	public static final String CALLBACK = "samples";


	public boolean  importBaseLineLoadTestProject()
   { 
		return importSampleProject("load/Baseline-load-test-project.xml");
   }
	
	public boolean  importFixedRateStrategyProject()
   { 
		return importSampleProject("load/Fixed-Rate-Strategy-project.xml");
   }

	public boolean  importVariableLoadScriptedProject()
   {
		return importSampleProject("load/Variable-Load-Scripted-project.xml");
   }
}
