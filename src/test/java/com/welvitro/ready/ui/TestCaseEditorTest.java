package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.testcase.ProWsdlTestCaseDesktopPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.google.inject.Injector;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.io.File;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A test case of a loaded project opens in the test case editor, which runs it and shows the
 * result.
 */
public class TestCaseEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theEditorOfATestCaseRunsItAndShowsItsResult() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.singletonList(new FunctionalModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        try {
            WsdlProjectPro sample = new WsdlProjectPro();
            sample.addNewTestSuite("Suite").addNewTestCase("Case").addTestStep("groovy", "Script");
            File file = folder.newFile("sample-project.xml");
            sample.saveAs(file.getPath());
            WsdlProjectPro project = new WsdlProjectPro(file.getPath());
            SoapUI.getWorkspace().addProject(project);
            WsdlTestCase testCase = project.getTestSuiteAt(0).getTestCaseAt(0);
            File marker = new File(folder.getRoot(), "ran.txt");
            ((WsdlGroovyScriptTestStep) testCase.getTestStepAt(0))
                    .setScript("new File('" + marker.getPath().replace('\\', '/') + "').text = 'ran'");

            Object[] shown = new Object[1];
            ReadyApiDisplayDispatcher dispatcher = injector.getInstance(ReadyApiDisplayDispatcher.class);
            SwingUtilities.invokeAndWait(() -> shown[0] = dispatcher.display(testCase));
            ProWsdlTestCaseDesktopPanel editor = (ProWsdlTestCaseDesktopPanel) shown[0];
            JButton runButton = (JButton) editor.getToolBar().getComponent(0);
            SwingUtilities.invokeAndWait(runButton::doClick);

            for (int i = 0; i < 100 && !(marker.exists() && runButton.isEnabled()); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(marker.exists());
            JProgressBar progressBar = (JProgressBar) editor.getProgressPanel().getComponent(0);
            assertEquals("FINISHED", progressBar.getString());
            assertEquals(1, progressBar.getValue());
            assertTrue(editor.onClose(false));
        } finally {
            ((SwingReadyApiUi) ui).getMainWindow().dispose();
        }
    }
}
