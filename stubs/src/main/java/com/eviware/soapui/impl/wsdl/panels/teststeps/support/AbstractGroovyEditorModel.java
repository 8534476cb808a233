// Stand-in for the functional-test platform's model behind a Groovy script editor (no part holds the platform).
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import javax.swing.Action;

public abstract class AbstractGroovyEditorModel implements GroovyEditorModel {
    private final ModelItem modelItem;
    private final String name;

    protected AbstractGroovyEditorModel(ModelItem modelItem, String name) {
        this.modelItem = modelItem;
        this.name = name;
    }

    /** Names a variable that the script is given; the plain editor of this stand-in has no completion, so it keeps none. */
    protected void setKeywordType(String keyword, String type) {
    }

    public abstract String getScript();

    public abstract void setScript(String script);

    /** The script variables that code completion offers; none unless the editor's owner names them. */
    public String[] getKeywords() {
        return new String[0];
    }

    /** The class name of a script variable, or null. */
    public String getKeywordType(String keyword) {
        return null;
    }

    private Action runAction;

    public Action createRunAction() {
        return null;
    }

    /** The action that tries the script, made once. */
    public Action getRunAction() {
        if (runAction == null) {
            runAction = createRunAction();
        }
        return runAction;
    }

    public Settings getSettings() {
        return modelItem.getSettings();
    }

    public String getScriptName() {
        return name;
    }

    public void release() {
    }
}
