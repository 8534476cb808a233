/*
 * Checks that a configured host-and-port string parses as a URL and ends the process with exit
 * code 9 when it doesn't. The error is logged with message and reason; a dialog is shown only
 * outside command-line mode. execute does nothing when the UI isn't ready or the string is blank,
 * and it does not queue a retry; callers use reExecute to run it through the scheduler.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.SwingUtils;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.scheduler.ExecutionScheduler;
import com.welvitro.ready.license.slm.SlmConsts;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckHostAndPort
{
	private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
	private final ExecutionScheduler executionScheduler;
	private final Supplier<Boolean> isUiReadySupplier;
	private final String hostAndPort;
	private final String message;
	private final String reason;

	public CheckHostAndPort(ExecutionScheduler executionScheduler, Supplier<Boolean> isUiReadySupplier,
	                        String hostAndPort, String message, String reason)
	{
		this.executionScheduler = executionScheduler;
		this.isUiReadySupplier = isUiReadySupplier;
		this.hostAndPort = hostAndPort;
		this.message = message;
		this.reason = reason;
	}

	public void execute()
	{
		if (!isUiReadySupplier.get() || StringUtils.isBlank(hostAndPort))
		{
			return;
		}
		try
		{
			new URL(hostAndPort);
		}
		catch (MalformedURLException e)
		{
			licenseLog.error(String.format("%s\n%s", message, reason));
			if (!RuntimeEnvironment.isCommandLine())
			{
				XDialogs dialogs = UISupport.getDialogs();
				dialogs.showErrorMessage(String.format("%s\n\n%s", message, reason));
			}
			// Reached only on a malformed value and after the log and any dialog.
			SwingUtils.exit(9);
		}
	}

	public void reExecute()
	{
		executionScheduler.schedule(this::execute);
	}
}
