// Stand-in for the functional-test platform's receiver of a command-line runner's output lines
// (no part holds the platform).
package com.eviware.soapui.tools;

public interface CmdLineOutputHandler {
    void println(String line);
}
