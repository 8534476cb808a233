/*
 * Adapts the Pro test case runner for in-process use as a command-line test case runner: it
 * reports itself as not standalone, resets statistics once properties are set, and takes its
 * output handler from the caller.
 */
package com.welvitro.ready.cmd.runner.pro;

import com.eviware.soapui.tools.CmdLineOutputHandler;
import com.eviware.soapui.tools.CmdLineTestCaseRunner;

public class InProcessSoapUIProTestCaseRunner extends SoapUIProTestCaseRunner implements CmdLineTestCaseRunner {

    public InProcessSoapUIProTestCaseRunner() {
        super("SoapUI Pro Test Case Runner");

    }

    @Override
    protected void initAfterPropertiesSet() {
        resetStatistics();
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Replaces the output handler field inherited from the superclass.
     */
    public void setRunnerOutputHandler(CmdLineOutputHandler newOutputHandler) {
        outputHandler = newOutputHandler;
    }

    public boolean cancel() {
        return false;
    }

    /**
     * No access key or password is read from a command line here, so both getters return null.
     */
    @Override
    public String getSlmAccessKeyFromCommandLine() {
        return null;
    }

    @Override
    public String getSlmPasswordFromCommandLine() {
        return null;
    }
}
