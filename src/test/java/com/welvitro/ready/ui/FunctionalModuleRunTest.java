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
import com.welvitro.ready.functional.actions.toolbar.RunFromToolbarAction;
import com.welvitro.ready.functional.view.FunctionalModuleGui;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project opened in the functional module runs the test case selected in its navigator from the
 * module's run action.
 */
public class FunctionalModuleRunTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

            RunFromToolbarAction runAction = new RunFromToolbarAction();
            assertFalse(runAction.isEnabled());
            ClassicModulePanel panel = injector.getInstance(FunctionalModuleGui.class).getComponent();
            SwingUtilities.invokeAndWait(() -> panel.getNavigator().selectModelItem(testCase));
            assertTrue(runAction.isEnabled());

            runAction.actionPerformed(null);
            for (int i = 0; i < 100 && !marker.exists(); i++) {
                Thread.sleep(100);
            }
            assertEquals("ran", new String(Files.readAllBytes(marker.toPath())));
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }
}
