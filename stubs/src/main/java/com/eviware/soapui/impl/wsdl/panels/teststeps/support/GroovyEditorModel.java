// Stand-in for the functional-test platform's model behind a Groovy script editor (no part holds the
// platform).
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import javax.swing.Action;

public interface GroovyEditorModel {
    String getScript();

    void setScript(String script);

    Action createRunAction();

    Action getRunAction();

    String getScriptName();

    void release();
}
