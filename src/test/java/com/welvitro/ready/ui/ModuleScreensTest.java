package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.loadui.ui.LoadUIModuleGui;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ready.ClassicModulePanel;
import com.eviware.soapui.ui.Navigator;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.apis.ApisModuleGui;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.security.SecurityModule;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The module screens open in the main window of the desktop start, through the injector as the
 * program builds it, each navigator with the items of its module.
 */
public class ModuleScreensTest {

    @Test
    public void eachModuleScreenOpensInTheMainWindow() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Arrays.asList(new FunctionalModule(), new ApisModule(), new SecurityModule(), new LoadUIUIModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            Set<ReadyApiModule> modules = injector.getInstance(Key.get(new TypeLiteral<Set<ReadyApiModule>>() {
            }));
            assertTrue(modules.size() == 4);
            for (ReadyApiModule module : modules) {
                ClassicModulePanel panel = (ClassicModulePanel) module.getGui().getComponent();
                assertTrue(panel.isShowing() || window.isAncestorOf(panel));
                assertTrue(panel.getNavigator().getMainTree().getRowCount() > 0);
            }

            // Each module's navigator shows the project items that its module accepts.
            WsdlProject project = new WsdlProject();
            ModelItem service = project.addNewInterface("Service 1", "rest");
            ModelItem suite = project.addNewTestSuite("Suite");
            ModelItem loadTest = project.addNewLoadUITest("Load Test");
            SoapUI.getWorkspace().addProject(project);
            Navigator apis = injector.getInstance(ApisModuleGui.class).getComponent().getNavigator();
            Navigator load = injector.getInstance(LoadUIModuleGui.class).getComponent().getNavigator();
            assertEquals(List.of(true, false, false), List.of(apis.getTreePath(service) != null, apis.getTreePath(suite) != null,
                    apis.getTreePath(loadTest) != null));
            assertEquals(List.of(false, false, true), List.of(load.getTreePath(service) != null, load.getTreePath(suite) != null,
                    load.getTreePath(loadTest) != null));
        } finally {
            window.dispose();
        }
    }
}
