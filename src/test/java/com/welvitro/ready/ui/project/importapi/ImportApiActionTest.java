package com.welvitro.ready.ui.project.importapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.ui.Navigator;
import com.google.inject.Guice;
import com.welvitro.ready.ui.AnnotatedActionRegistrar;
import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportApiActionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theActionOpensTheDialogThatImportsADefinitionFileIntoTheProject() throws Exception {
        File wadl = folder.newFile("store.wadl");
        Files.writeString(wadl.toPath(), "<application xmlns=\"http://wadl.dev.java.net/2009/02\">"
                + "<resources base=\"http://localhost:8080/api\"><resource path=\"orders\"/></resources></application>");
        WsdlProject project = new WsdlProject();
        WorkspaceImpl workspace = new WorkspaceImpl(null);
        workspace.addProject(project);
        Navigator navigator = new Navigator(workspace, null, null, null, null);
        navigator.selectModelItem(project);

        JDialog dialog = importThroughDialog(project, wadl);

        RestService service = (RestService) project.getInterfaceList().get(0);
        assertEquals(List.of("/orders"), service.getAllResources().stream().map(RestResource::getPath).collect(Collectors.toList()));
        assertEquals(wadl.getPath(), service.getDefinition());
        assertFalse(dialog.isDisplayable());
        assertNotNull("the navigator shows the imported API at once", navigator.getTreePath(service));
        assertEquals("the rebuilt navigator keeps the project selected", navigator.getTreePath(project), navigator.getMainTree().getSelectionPath());
    }

    @Test
    public void aFileThatIsNoWadlLeavesTheProjectAsItWasAndTheDialogOpen() throws Exception {
        UISupport.setDialogs(new ConsoleDialogs());
        File notWadl = folder.newFile("notes.wadl");
        Files.writeString(notWadl.toPath(), "<notes/>");
        WsdlProject project = new WsdlProject();

        JDialog dialog = importThroughDialog(project, notWadl);

        assertEquals(0, project.getInterfaceCount());
        assertTrue(dialog.isShowing());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    public void anInvalidSelectionIsReturnedAsNoneAndLeavesTheDialogOpen() throws Exception {
        UISupport.setDialogs(new ConsoleDialogs());
        BaseApiDialogModel model = new BaseApiDialogModel(new WsdlProject());
        BaseApiDialog dialog = new BaseApiDialog(model);
        SwingUtilities.invokeLater(dialog::showDialog);
        waitForDialog();
        URLTab url = (URLTab) model.getTabsModel().getTabs().get(0);
        MyComputerTab myComputer = (MyComputerTab) model.getTabsModel().getTabs().get(1);
        String[] selected = new String[2];

        SwingUtilities.invokeAndWait(() -> {
            url.setDefinition("not a url");
            selected[0] = url.getSelectedApi();
            myComputer.setDefinition("no such file.wadl");
            selected[1] = myComputer.getSelectedApi();
        });

        assertNull(selected[0]);
        assertNull(selected[1]);
        assertTrue(dialog.isShowing());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /**
     * Opens the dialog from the registered action, chooses WADL on the My Computer tab with the
     * file, and presses OK.
     */
    private JDialog importThroughDialog(WsdlProject project, File file) throws Exception {
        new AnnotatedActionRegistrar(Guice.createInjector()).registerAll("com.welvitro.ready.ui.project.importapi");
        SoapUIAction<ModelItem> action = SoapUI.getActionRegistry().getAction(ImportApiAction.SOAPUI_ACTION_ID);
        SwingUtilities.invokeLater(() -> action.perform(project, null));
        JDialog dialog = waitForDialog();
        SwingUtilities.invokeAndWait(() -> ((TabbedPane) find(dialog, TabbedPane.class).get(0)).setSelectedIndex(1));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            Container myComputer = (Container) ((TabbedPane) find(dialog, TabbedPane.class).get(0)).getComponentAt(1);
            @SuppressWarnings("unchecked")
            JComboBox<Definition> protocol = (JComboBox<Definition>) find(myComputer, JComboBox.class).get(0);
            for (int i = 0; i < protocol.getItemCount(); i++) {
                if (protocol.getItemAt(i).toString().equals("WADL")) {
                    protocol.setSelectedIndex(i);
                }
            }
            ((JTextField) find(myComputer, JTextField.class).get(0)).setText(file.getPath());
        });
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> find(dialog, JButton.class).stream().map(JButton.class::cast)
                .filter(button -> button.getText().equals("OK")).findFirst().get().doClick());
        return dialog;
    }

    private static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof BaseApiDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("The import-API dialog did not open");
    }

    private static List<Component> find(Container root, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
