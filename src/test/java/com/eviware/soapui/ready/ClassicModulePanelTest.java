package com.eviware.soapui.ready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.components.JPropertiesTable;
import com.eviware.soapui.ui.ToggleViewItemMessage;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.ui.ReadyApiUi;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassicModulePanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void navigatorShowsTheProjectsAndTheSelectedItemsProperties() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl(folder.newFile("workspace.xml").getAbsolutePath());
        WsdlProject project = workspace.createProject("Orders", null);
        project.addProperty("host");
        project.setPropertyValue("host", "localhost");
        ReadyApiPanelBuilderRegistry registry = new ReadyApiPanelBuilderRegistry();
        registry.register(WsdlProject.class, new EmptyPanelBuilder<WsdlProject>() {
            @Override
            public boolean hasOverviewPanel() {
                return true;
            }

            @Override
            public Component buildOverviewPanel(WsdlProject modelItem) {
                return new JPropertiesTable<WsdlProject>("Project");
            }
        });
        AtomicReference<ClassicModulePanel> panel = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> panel.set(ClassicModulePanel.withWorkspace(workspace)
                .withReadyApiUi(new ReadyApiUi() {
                    public void runReadyApi() {
                    }

                    public void shutdown(boolean relaunch) {
                    }

                    public boolean isViewComponentVisible(String componentName) {
                        return true;
                    }
                })
                .withPanelBuilderRegistry(registry).build()));

        SwingUtilities.invokeAndWait(() -> {
            JTree tree = panel.get().getNavigator().getMainTree();
            assertEquals("Orders", tree.getModel().getChild(tree.getModel().getRoot(), 0).toString());
            panel.get().getNavigator().selectModelItem(project);
            JTabbedPane tabs = (JTabbedPane) ((Container) panel.get().getPropertiesPanel().getComponent(0)).getComponent(0);
            assertEquals("Project", tabs.getTitleAt(0));
            assertEquals(project.getPropertiesLabel(), tabs.getTitleAt(1));
        });

        ReadyApiCoreModule.getEventBus().post(new ToggleViewItemMessage("Navigator", false));
        SwingUtilities.invokeAndWait(() -> assertFalse(panel.get().isNavigatorVisible()));
        ReadyApiCoreModule.getEventBus().post(new ToggleViewItemMessage("Navigator", true));
        SwingUtilities.invokeAndWait(() -> assertTrue(panel.get().isNavigatorVisible()));
    }
}
