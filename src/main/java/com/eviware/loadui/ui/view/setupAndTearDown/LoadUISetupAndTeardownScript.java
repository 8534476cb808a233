/*
 * Abstract holder whose static fields match the script keywords log, loadTestRunner, context and
 * virtRunner, with their types; the page view registers this class for Groovy code completion.
 */
package com.eviware.loadui.ui.view.setupAndTearDown;

import com.eviware.soapui.model.testsuite.LoadTestRunContext;
import com.eviware.soapui.ready.virt.ReadyApiVirtRunner;
import com.welvitro.load.script.LoadUITestRunner;

import org.apache.log4j.Logger;

public abstract class LoadUISetupAndTeardownScript 
{
	public static Logger log;

	public static LoadUITestRunner loadTestRunner;

	public static LoadTestRunContext context;

	public static ReadyApiVirtRunner virtRunner;
}
