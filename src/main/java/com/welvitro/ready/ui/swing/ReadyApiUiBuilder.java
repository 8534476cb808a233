package com.welvitro.ready.ui.swing;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.ToggleViewItemMessage;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.ModuleDisplayedMessage;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.ModuleLicenseState;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.ready.ui.toolbar.ReadyApiToolbarBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * Builds the main window: a top bar with one button per module (in menu order) and the online
 * chat, each module's toolbar above its screen, the log tabs below, and the menus that switch
 * modules and show or hide the views.
 */
public class ReadyApiUiBuilder {
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    public static final Color TOP_BAR_COLOR = new Color(43, 43, 52);
    private static final String[] VIEW_COMPONENTS = {"Navigator", "Properties", "Test Properties"};
    private static final String GLOBAL_TOOLBAR_GROUP = "ReadyApiGlobalToolBarActionGroup";
    private static final Map<String, String> MODULE_TOOLBAR_GROUPS = Map.of(
            ModuleType.SOAPUI_NG.getId(), "FunctionModuleToolbarActions",
            ModuleType.LOADUI_NG.getId(), "LoadUIToolbarActions",
            ModuleType.SECURE.getId(), "SecurityModuleToolbarActions",
            ModuleType.APIS.getId(), "ApisModuleToolbarComponents");

    private final List<ReadyApiModule> modules;
    private final ReadyApiDisplayDispatcher displayDispatcher;
    private final Workspace workspace;
    private final ReadyApiToolbarBuilder toolbarBuilder;
    private final ModuleLicenseMapper licenseMapper;
    private final Map<String, JCheckBoxMenuItem> viewComponents = new LinkedHashMap<>();
    private final Map<String, JToggleButton> moduleButtons = new LinkedHashMap<>();
    private final Map<String, JPanel> modulePanels = new LinkedHashMap<>();
    private JMenuBar menuBar;
    /** The module and item for which the shown toolbar was built last. */
    private ReadyApiModule toolbarModule;
    private ModelItem toolbarItem;

    public ReadyApiUiBuilder(List<ReadyApiModule> modules, ReadyApiDisplayDispatcher displayDispatcher, Workspace workspace,
                             ReadyApiToolbarBuilder toolbarBuilder, ModuleLicenseMapper licenseMapper) {
        this.modules = modules;
        this.displayDispatcher = displayDispatcher;
        this.workspace = workspace;
        this.toolbarBuilder = toolbarBuilder;
        this.licenseMapper = licenseMapper;
    }

    /**
     * The top bar's background: a vertical gradient over the component's height.
     */
    public static Paint topBarGradient(Color top, Color bottom, Component component) {
        return new GradientPaint(0, 0, top, 0, component.getHeight(), bottom);
    }

    public JFrame buildMainWindow(String title) {
        JFrame frame = new JFrame(title);
        CardLayout cards = new CardLayout();
        JPanel moduleArea = new JPanel(cards);
        for (ReadyApiModule module : modules) {
            JPanel modulePanel = new JPanel(new BorderLayout());
            // The screen first: toolbar components look at its navigator.
            modulePanel.add(module.getGui().getComponent(), BorderLayout.CENTER);
            modulePanel.add(toolbarBuilder.buildToolBar(module, GLOBAL_TOOLBAR_GROUP, MODULE_TOOLBAR_GROUPS.get(module.getId())), BorderLayout.NORTH);
            moduleArea.add(modulePanel, module.getId());
            modulePanels.put(module.getId(), modulePanel);
        }
        // The screen follows the active module, whoever switches it.
        displayDispatcher.addModuleActivationListener(module -> {
            cards.show(moduleArea, module.getId());
            // The actions, menus and toolbar follow the item selected in the shown module's navigator.
            Navigator navigator = getNavigator(module);
            ModelItem selected = navigator == null ? null : navigator.getSelectedItem();
            if (navigator != null) {
                SoapUI.setNavigator(navigator);
            }
            SelectedModelItemProvider.getInstance().setSelectedModelItem(selected);
            showModuleMenus(frame.getJMenuBar(), module);
            EventBus.getEventBus().postAsync(new ModuleDisplayedMessage());
            JToggleButton button = moduleButtons.get(module.getId());
            if (button != null) {
                button.setSelected(true);
            }
            toolbarModule = null;
            EventBus.getEventBus().post(new ModelItemSelectionMessage(selected, navigator));
        });

        LogTabsInspector logTabs = new LogTabsInspector();
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, moduleArea, logTabs);
        split.setResizeWeight(0.8);
        Action toggleLog = new AbstractAction("Show Log") {
            @Override
            public void actionPerformed(ActionEvent e) {
                logTabs.setVisible(!logTabs.isVisible());
                split.resetToPreferredSizes();
            }
        };
        logTabs.setToggleAction(toggleLog);

        menuBar = buildMenuBar(toggleLog);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(buildTopBar(), BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setSize(new Dimension(1280, 800));
        frame.setLocationRelativeTo(null);
        EventBus.getEventBus().register(this);
        return frame;
    }

    private JPanel buildTopBar() {
        JPanel topBar = new JPanel(new BorderLayout());
        topBar.setBackground(TOP_BAR_COLOR);
        JPanel moduleBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        moduleBar.setBackground(TRANSPARENT_COLOR);
        moduleBar.setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        for (ReadyApiModule module : modules) {
            JToggleButton button = new JToggleButton(module.getName());
            if (licenseMapper.getLicenseStateForModule(module.getId()) == ModuleLicenseState.NOT_LICENSED) {
                button.setToolTipText(module.getName() + " is not licensed");
            }
            button.addActionListener(event -> displayDispatcher.setActiveModule(module));
            group.add(button);
            moduleButtons.put(module.getId(), button);
            moduleBar.add(button);
        }
        topBar.add(moduleBar, BorderLayout.CENTER);
        topBar.add(new OnlineChatLink(System.getProperty("user.name"), ""), BorderLayout.EAST);
        return topBar;
    }

    private JMenuBar buildMenuBar(Action toggleLog) {
        JMenuBar menuBar = new JMenuBar();
        JMenu modulesMenu = new JMenu("Modules");
        for (ReadyApiModule module : modules) {
            modulesMenu.add(new AbstractAction(module.getName()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    displayDispatcher.setActiveModule(module);
                }
            });
        }
        menuBar.add(modulesMenu);

        JMenu viewMenu = new JMenu("View");
        viewMenu.add(toggleLog);
        for (String name : VIEW_COMPONENTS) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, true);
            // The module screens show or hide the part of that name.
            item.addActionListener(event -> EventBus.getEventBus().post(new ToggleViewItemMessage(name, item.isSelected())));
            viewComponents.put(name, item);
            viewMenu.add(item);
        }
        menuBar.add(viewMenu);
        return menuBar;
    }

    /** The active module's own menus stand between the module and view menus. */
    private void showModuleMenus(JMenuBar menuBar, ReadyApiModule module) {
        if (menuBar == null) {
            return;
        }
        JMenu modulesMenu = menuBar.getMenu(0);
        JMenu viewMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
        menuBar.removeAll();
        menuBar.add(modulesMenu);
        if (module.getGui() instanceof ClassicModuleGui) {
            ((ClassicModuleGui) module.getGui()).getMenus().forEach(menuBar::add);
        }
        menuBar.add(viewMenu);
        menuBar.revalidate();
        menuBar.repaint();
    }

    /** The active module's menus and toolbar follow the item selected in its navigator. */
    @Handler
    public void handleModelItemSelection(ModelItemSelectionMessage message) {
        ReadyApiModule module = displayDispatcher.getActiveModule();
        if (module != null) {
            SwingUtilities.invokeLater(() -> showModuleItem(module));
        }
    }

    /**
     * Builds the module's menus and toolbar again, whose components take their state from the
     * selection when they are built; once for each module and item, so the toolbar builder's own
     * re-post of the item builds none.
     */
    private void showModuleItem(ReadyApiModule module) {
        Navigator navigator = getNavigator(module);
        ModelItem selected = navigator == null ? null : navigator.getSelectedItem();
        if (module == toolbarModule && selected == toolbarItem) {
            return;
        }
        toolbarModule = module;
        toolbarItem = selected;
        showModuleMenus(menuBar, module);
        JPanel modulePanel = modulePanels.get(module.getId());
        modulePanel.remove(((BorderLayout) modulePanel.getLayout()).getLayoutComponent(BorderLayout.NORTH));
        modulePanel.add(toolbarBuilder.buildToolBar(module, GLOBAL_TOOLBAR_GROUP, MODULE_TOOLBAR_GROUPS.get(module.getId())), BorderLayout.NORTH);
        modulePanel.revalidate();
        modulePanel.repaint();
    }

    private static Navigator getNavigator(ReadyApiModule module) {
        return module.getGui() instanceof ClassicModuleGui ? ((ClassicModuleGui) module.getGui()).getComponent().getNavigator() : null;
    }

    public boolean isViewComponentVisible(String componentName) {
        JCheckBoxMenuItem item = viewComponents.get(componentName);
        return item == null || item.isSelected();
    }
}
