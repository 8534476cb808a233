package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.google.inject.Injector;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.functional.actions.toolbar.FunctionalModuleToolbarActionGroup;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project opened in the functional module runs the test case selected in its navigator from the
 * run button of the module's toolbar.
 */
public class FunctionalModuleRunTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The button of the functional module's toolbar at the index. */
    static JButton toolbarButton(int toolbarIndex) {
        ToolbarComponentGroup group = (ToolbarComponentGroup) SoapUI.getActionRegistry().getActionGroup("FunctionModuleToolbarActions");
        for (ToolbarItem item : group.getToolbarItems()) {
            if (item.getToolbarIndex() == toolbarIndex) {
                return (JButton) item.getComponent().getComponent(0);
            }
        }
        throw new AssertionError("no toolbar item at " + toolbarIndex);
    }

    @Test
    public void runsTheTestCaseSelectedInTheFunctionalModule() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        try {
            File marker = new File(folder.getRoot(), "ran.txt");
            WsdlProject project = new WsdlProject();
            WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
            ((WsdlGroovyScriptTestStep) testCase.addTestStep("groovy", "Script"))
                    .setScript("new File('" + marker.getPath().replace('\\', '/') + "').text = 'ran'");
            SoapUI.getWorkspace().addProject(project);

            JButton runButton = toolbarButton(FunctionalModuleToolbarActionGroup.RUN_ACTION_INDEX);
            assertTrue(runButton.isShowing());
            assertFalse(runButton.isEnabled());
            ClassicModulePanel panel = injector.getInstance(FunctionalModuleGui.class).getComponent();
            SwingUtilities.invokeAndWait(() -> panel.getNavigator().selectModelItem(testCase));
            assertTrue(runButton.isEnabled());

            SwingUtilities.invokeAndWait(runButton::doClick);
            for (int i = 0; i < 100 && !marker.exists(); i++) {
                Thread.sleep(100);
            }
            assertEquals("ran", new String(Files.readAllBytes(marker.toPath())));
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }
}
