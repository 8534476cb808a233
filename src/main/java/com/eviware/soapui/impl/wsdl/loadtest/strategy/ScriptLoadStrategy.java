/*
 * Load-test strategy that sets the thread count from a user script. The script text is stored in
 * XML config under "script" and kept both in a field and in the script engine; setScript updates
 * both and then notifies listeners. Each recalculate runs the script with loadTestRunner, context
 * and log bound, and a non-null result becomes the new thread count. afterLoadTest restores the
 * count saved by beforeLoadTest. The Edit button opens a dialog with a Groovy editor whose model
 * writes through setScript, and Cancel puts back the script captured when the dialog was shown.
 */
package com.eviware.soapui.impl.wsdl.loadtest.strategy;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.impl.wsdl.loadtest.WsdlLoadTest;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.model.testsuite.LoadTestRunContext;
import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;
import com.jgoodies.forms.builder.ButtonBarBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.xmlbeans.XmlObject;

public class ScriptLoadStrategy extends AbstractLoadStrategy {
    public static final String STRATEGY_TYPE = "Script";

    private String script;
    private JPanel configurationPanel;
    private ConfigureAction configureAction;
    private SimpleDialog configureDialog;
    private SoapUIScriptEngine scriptEngine;
    /**
     * Thread count before the run, restored in afterLoadTest.
     */
    private long originalThreadCount;

    public ScriptLoadStrategy(XmlObject config, WsdlLoadTest loadTest) {
        super(STRATEGY_TYPE, loadTest);

        // The script is set on the engine only when config is given, so a strategy from
        // Factory.create starts with a null script.
        scriptEngine = SoapUIScriptEngineRegistry.create(loadTest);

        if (config != null) {
            XmlObjectConfigurationReader reader = new XmlObjectConfigurationReader(config);
            script = reader.readString("script", null);
            scriptEngine.setScript(script);
        }
    }

    @Override
    public XmlObject getConfig() {
        XmlObjectConfigurationBuilder builder = new XmlObjectConfigurationBuilder();
        builder.add("script", script);
        return builder.finish();
    }

    @Override
    public void beforeLoadTest(LoadTestRunner runner, LoadTestRunContext context) {
        super.beforeLoadTest(runner, context);
        // Snapshot taken before the script can change the thread count.
        originalThreadCount = ((WsdlLoadTest) runner.getLoadTest()).getThreadCount();
        // Disables the Edit button during the run; afterLoadTest enables it again.
        if (configureAction != null) {
            configureAction.setEnabled(false);
        }
    }

    @Override
    public void afterLoadTest(LoadTestRunner runner, LoadTestRunContext context) {
        ((WsdlLoadTest) runner.getLoadTest()).setThreadCount(originalThreadCount);
        if (configureAction != null) {
            configureAction.setEnabled(true);
        }
    }

    /**
     * The result is parsed from its string form: a script returning 10 or "10" sets 10 threads,
     * while 10.5 or "abc" throws NumberFormatException, which is logged, and the count stays as it
     * was.
     */
    public void recalculate(LoadTestRunner runner, LoadTestRunContext context) {
        try {
            scriptEngine.setVariable("loadTestRunner", runner);
            scriptEngine.setVariable("context", context);
            scriptEngine.setVariable("log", SoapUI.ensureGroovyLog());

            Object obj = scriptEngine.run();

            if (obj != null) {
                ((WsdlLoadTest) runner.getLoadTest()).setThreadCount(Integer.parseInt(obj.toString()));
            }
        } catch (Throwable t) {
            SoapUI.logError(t);
        } finally {
            // Done in finally so the bindings are removed even when the script fails.
            scriptEngine.clearVariables();
        }
    }

    @Override
    public JComponent getConfigurationPanel() {
        // Built once. This also creates configureAction, which beforeLoadTest and afterLoadTest
        // disable and enable again when it exists.
        if (configurationPanel == null) {
            ButtonBarBuilder builder = new ButtonBarBuilder();
            configureAction = new ConfigureAction();
            builder.addFixed(new JButton(configureAction));
            configurationPanel = builder.getPanel();
        }

        return configurationPanel;
    }


    /**
     * build restores a saved script from config, and create starts without one.
     */
    public static class Factory implements LoadStrategyFactory {
        public String getType() {
            return STRATEGY_TYPE;
        }

        public LoadStrategy build(XmlObject config, WsdlLoadTest loadTest) {
            return new ScriptLoadStrategy(config, loadTest);
        }

        public LoadStrategy create(WsdlLoadTest loadTest) {
            return new ScriptLoadStrategy(null, loadTest);
        }
    }

    private class ConfigureAction extends AbstractAction {
        public ConfigureAction() {
            super("Edit");
            putValue(AbstractAction.SHORT_DESCRIPTION, "Edit Scipt Load Strategy");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            configure();
        }
    }

    public void configure() {
        // The dialog is built on first use and reused, with its content created only once.
        if (configureDialog == null) {
            createDialog();
        }

        configureDialog.setVisible(true);
    }
    
    /**
     * The keyword types register the three bound variable names with the editor. Edits go through
     * the outer setScript, so the engine and listeners are updated on each change, not only when
     * OK is pressed.
     */
    class ScriptModel  extends AbstractGroovyEditorModel {
        ScriptModel() {
            super(ScriptLoadStrategy.this.getLoadTest(), "Script Strategy");
            setKeywordType("loadTestRunner", "");
            setKeywordType("context", "");
            setKeywordType("log", "");

        }
        
        public String getScript() {
            return script;
        }
        
        public void setScript( String script ) {
            ScriptLoadStrategy.this.setScript( script );
        }
    }

    private void createDialog() {
        configureDialog = new SimpleDialog("Script Strategy", "Sets the number of threads via a script", null) {
            // Script as it was when the dialog was shown; Cancel restores it.
            private String originalScript;

            @Override
            protected Component buildContent() {
                JPanel contentPanel = new JPanel(new BorderLayout());
                contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                GroovyEditorComponent editor = new GroovyEditorComponent(new ScriptModel(),
                        "/loadui/strategies/script");
                contentPanel.add(editor);

                return contentPanel;
            }

            @Override
            protected boolean handleOk() {
                // Edits are already applied live through ScriptModel, so OK only closes the
                // dialog.
                return true;
            }

            @Override
            protected boolean handleCancel() {
                // Restoring through setScript also resets the engine and notifies listeners.
                ScriptLoadStrategy.this.setScript(originalScript);
                return true;
            }

            @Override
            protected void beforeShow() {
                originalScript = ScriptLoadStrategy.this.script;
            }
        };

        configureDialog.setSize(500, 400);
    }


    /**
     * Changing the script here also changes the config that getConfig writes.
     */
    public void setScript(String script) {
        this.script = script;
        scriptEngine.setScript(script);
        notifyConfigurationChanged();
    }

    public String getScript() {
        return script;
    }
}
