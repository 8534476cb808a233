/*
 * Builds a module's main Swing panel: a navigator tree above a properties area and a license
 * notice, all beside a desktop of opened panels. The constructor nests three split panes
 * (innerSplit inside licenseSplit inside outerSplit), adds drag-and-drop to the navigator tree,
 * and ends by registering toggle actions and the panel itself on the core event bus. Tree
 * selection flows through InternalNavigatorListener, which rebuilds the properties area, while
 * desktop selection flows back into the tree through DesktopPanelSelectionDetector. License state
 * comes from a LicenseManagerService at construction, on an eight-hour timer and on bus messages
 * for this module. Instances are created through Builder.
 */
package com.eviware.soapui.ready;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.PropertyHolderTable;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.environment.EnvironmentListener;
import com.eviware.soapui.model.environment.Property;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.WorkspaceTreeNode;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.components.JPropertiesTable;
import com.eviware.soapui.support.dnd.NavigatorDragAndDropable;
import com.eviware.soapui.support.dnd.SoapUIDragAndDropHandler;
import com.eviware.soapui.support.dnd.handlers.RESTMethodToRESTResourceDropHandler;
import com.eviware.soapui.support.dnd.handlers.RESTRequestToRESTMethodDropHandler;
import com.eviware.soapui.support.dnd.handlers.RESTResourceToRESTResourceDropHandler;
import com.eviware.soapui.support.dnd.handlers.RESTResourceToRESTServiceDropHandler;
import com.eviware.soapui.ui.HistoryAwareDesktop;
import com.eviware.soapui.ui.ModelItemFilter;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.NavigatorListener;
import com.eviware.soapui.ui.NavigatorStyle;
import com.eviware.soapui.ui.StarterPage;
import com.eviware.soapui.ui.StarterPageDesktopPanel;
import com.eviware.soapui.ui.TabbedSoapUIDesktop;
import com.eviware.soapui.ui.ToggleViewItemMessage;
import com.eviware.soapui.ui.desktop.DesktopHistory;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.eviware.soapui.ui.support.DesktopListenerAdapter;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.ReadyApiUi;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.tree.TreeModel;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

import org.codehaus.groovy.runtime.MethodClosure;

public class ClassicModulePanel extends JPanel {

    /**
     * Set as the component name of the tabs pane built in InternalNavigatorListener, so that pane
     * can be found by name.
     */
    private static final String PROPERTIES_TAB_PANEL_NAME = "PropertiesTabPanel";
    /**
     * Proportional divider positions: 0.8 puts the divider at 80% of the split's size. JSplitPane
     * applies a proportion against its current size, so the value only takes effect once the pane
     * has been laid out on screen.
     */
    public static final float INNER_SPLIT_DEFAULT_DIVIDER_LOCATION = 0.8F;
    public static final float MAIN_SPLIT_DEFAULT_DIVIDER_LOCATION = 0.2F;

    private final Navigator navigator;
    /**
     * Always holds a HistoryAwareDesktop wrapper, never the desktop handed in, in both the
     * constructor and setDesktop.
     */
    private SoapUIDesktop desktop;

    private Workspace workspace;
    private final ReadyApiPanelBuilderRegistry panelBuilderRegistry;
    private StarterPage starterPage;
    private final ReadyApiUi readyApiUi;
    private JPanel propertiesPanel;
    private StarterPageDesktopPanel starterPagePanel;
    private final JSplitPane innerSplit;
    private final JSplitPane outerSplit;
    private ToggleSplitPaneComponentAction propertiesToggleAction;
    private ToggleSplitPaneComponentAction navigatorToggleAction;
    private TogglePropertiesTask togglePropertiesTask;


    /**
     * One-shot flag for paint, so the outer divider is placed only on the first paint and later
     * user drags are kept.
     */
    private boolean initialDividerSet;
    private LicensedModule licensedModule;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    private JPanel licensePanel;
    private JSplitPane licenseSplit;
    /**
     * Kept separately so the one-pixel divider can be hidden together with the license panel and
     * leave no stray line.
     */
    private BasicSplitPaneDivider licenseSplitDivider;
    protected ComposeEmailAction composeEmailAction;


    /**
     * The order of steps matters: createPropertiesPanel sets propertiesPanel and innerSplit is
     * built before setupLicenseSplit wraps it, licenseSplit exists before outerSplit uses it, and
     * initViewItemHandlers needs all three splits plus readyApiUi, so it runs near the end.
     */
    private ClassicModulePanel(final Workspace workspace, ReadyApiPanelBuilderRegistry panelBuilderRegistry, StarterPage starterPage, ModelItemFilter modelItemFilter, SoapUIDesktop desktop, DesktopHistory desktopHistory, ReadyApiUi readyApiUi, ActionListBuilder actionListBuilder, NavigatorStyle navigatorStyle, LicensedModule licensedModule, LicenseManagerServiceFactory licenseManagerServiceFactory) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.licensedModule = licensedModule;
        this.panelBuilderRegistry = panelBuilderRegistry;
        this.starterPage = starterPage;
        this.readyApiUi = readyApiUi;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        // The navigator gets the starter page title, or null when no starter page was given.
        navigator = new Navigator(workspace, modelItemFilter, actionListBuilder, starterPage == null ? null : starterPage.getTitle(), navigatorStyle);
        navigator.addNavigatorListener(new ClassicModulePanel.InternalNavigatorListener());
        if (desktopHistory != null) {
            navigator.setDesktopHistory(desktopHistory);
        }
        // The global DesktopHistory instance is used here, while the desktopHistory argument is
        // given only to the navigator.
        this.desktop = new HistoryAwareDesktop(desktop, DesktopHistory.instance());
        // createPropertiesPanel also assigns the propertiesPanel field as a side effect, which
        // later code relies on.
        innerSplit = UISupport.createVerticalSplit(navigator, createPropertiesPanel());
        innerSplit.setDividerLocation(INNER_SPLIT_DEFAULT_DIVIDER_LOCATION);
        // Weight 0.6 gives the navigator 60% of any extra height and the properties area 40%.
        innerSplit.setResizeWeight(0.6);
        innerSplit.setDividerSize(GlobalStyles.dividerSize());
        ((BasicSplitPaneDivider) innerSplit.getComponent(0)).setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(204, 204, 204)));

        // Reads innerSplit, so it must follow the innerSplit setup above.
        setupLicenseSplit();
        composeEmailAction = new ComposeEmailAction();

        // The left side is licenseSplit, which holds the navigator, properties and license notice;
        // the right side is the desktop component.
        outerSplit = UISupport.createHorizontalSplit(licenseSplit, getDesktopComponent());
        // Weight 0.1 gives the left side 10% of any extra width, so the desktop absorbs most
        // resizing.
        outerSplit.setResizeWeight(0.1);
        outerSplit.setDividerSize(GlobalStyles.dividerSize());
        outerSplit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ((BasicSplitPaneDivider) outerSplit.getComponent(0)).setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(204, 204, 204)));
        // Keeps the navigator selection in step with whichever desktop panel gets selected.
        this.desktop.addDesktopListener(new DesktopPanelSelectionDetector());
        final JTree mainTree = navigator.getMainTree();
        mainTree.addMouseListener(new StartPageDisplayer(mainTree));
        DragSource defaultDragSource = DragSource.getDefaultDragSource();
        // Bridges the navigator tree to the shared drag-and-drop handler.
        SoapUIDragAndDropHandler dragAndScopeHandler = new SoapUIDragAndDropHandler(
                new NavigatorDragAndDropable(navigator),
                6);

        // addDropHandler is static, so these REST drop rules are registered on the handler class
        // rather than on this panel's instance.
        SoapUIDragAndDropHandler.addDropHandler(new RESTRequestToRESTMethodDropHandler());
        SoapUIDragAndDropHandler.addDropHandler(new RESTMethodToRESTResourceDropHandler());
        SoapUIDragAndDropHandler.addDropHandler(new RESTResourceToRESTResourceDropHandler());
        SoapUIDragAndDropHandler.addDropHandler(new RESTResourceToRESTServiceDropHandler());

        // Lets the user start a copy or move drag directly from the main tree.
        defaultDragSource.createDefaultDragGestureRecognizer(mainTree, DnDConstants.ACTION_COPY_OR_MOVE, dragAndScopeHandler);

        // Initialized only after the selection listener is attached, so selections during init are
        // also seen.
        this.desktop.init();
        add(outerSplit, BorderLayout.CENTER);
        expandChildlessNodes(navigator);
        initViewItemHandlers();
        navigator.selectWorkspace(workspace);
    }

    /**
     * licenseSplit places innerSplit above licensePanel. A weight of 1 gives all extra height to
     * the top, and a zero minimum size lets outerSplit shrink it fully. With a licensed module,
     * the notice is built and a timer refreshes it at once and then every 28,800,000 ms (8 hours)
     * on a timer thread; refreshLicensePanel moves the work onto the UI thread. With no module,
     * the notice stays hidden and is never refreshed.
     */
    private void setupLicenseSplit() {
        licensePanel = new JPanel(new MigLayout("", "0[grow, center]0", "0[grow, center]0"));
        licenseSplit = UISupport.createVerticalSplit(innerSplit, licensePanel);
        licenseSplit.setDividerLocation(INNER_SPLIT_DEFAULT_DIVIDER_LOCATION);
        licenseSplit.setResizeWeight(1);
        licenseSplit.setDividerSize(1);
        licenseSplit.setMinimumSize(new Dimension(0, 0));
        licenseSplitDivider = (BasicSplitPaneDivider) licenseSplit.getComponent(0);
        licenseSplitDivider.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(204, 204, 204)));
        if (licensedModule != null) {
            LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
            showLicensePanel(licenseManagerService);
            setLicensePanelVisible(isLicensed(licenseManagerService));
            TimerTask licenseCheckWorker = new TimerTask() {
                @Override
                public void run() {
                    refreshLicensePanel();
                }
            };
            new Timer().schedule(licenseCheckWorker, 0, 28800000);
        } else {
            setLicensePanelVisible(false);
        }
    }

    /**
     * Decides whether the notice is shown: true when a trial license exists, when a trial or pro
     * license expired recently, or when LicenseUtil reports that the pro license expires.
     */
    private boolean isLicensed(LicenseManagerService licenseManagerService) {
        return LicenseUtil.trialLicenseExists(licenseManagerService) || licenseManagerService.hasTrialExpiredRecently() || licenseManagerService.hasProExpiredRecently() || LicenseUtil.proLicenseExpires(licenseManagerService);
    }

    /**
     * Clears and rebuilds the notice content. With no license info and nothing recently expired,
     * it hides the panel and leaves it empty. The guard also ensures licenseInfo is non-null in
     * the "will expire" branch, so getDaysUntilExpiration is never given null there. Example: 1
     * day left gives "will expire in 1 day", 5 gives "5 days", and a recent expiry gives "license
     * has expired". The buttons call back by method name through Groovy MethodClosure.
     */
    private void showLicensePanel(LicenseManagerService licenseManagerService) {
        licensePanel.removeAll();
        JPanel panel = new JPanel(new MigLayout("", "5[grow, center]5", "10[grow, center]10"));
        LicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        if (licenseInfo == null && !licenseManagerService.hasTrialExpiredRecently() && !licenseManagerService.hasProExpiredRecently()) {
            setLicensePanelVisible(false);
            return;
        }

        StringBuilder licensePanelMessage = new StringBuilder();
        licensePanelMessage.append("<html><nobr>").append(licensedModule.getModernName()).append(" ").append(LicenseUtil.getLabelAppender(licenseManagerService));
        if (!licenseManagerService.hasTrialExpiredRecently() && !licenseManagerService.hasProExpiredRecently()) {
            licensePanelMessage.append(" will expire in ").append("<font color='rgb(255,102,0)'>").append(LicenseUtil.getDaysUntilExpiration(licenseInfo)).append(LicenseUtil.getDaysUntilExpiration(licenseInfo) == 1 ? " day" : " days").append("</font>");
        } else {
            licensePanelMessage.append(" license has expired");
        }
        licensePanelMessage.append("</nobr></html>");
        panel.add(new JLabel(licensePanelMessage.toString()), "span 2, wrap");
        ColoredFlatButton button = new ColoredFlatButton(LicenseUtil.getButtonLabel(licenseManagerService), openWebPageCallback(), GlobalStyles.buttonBackgroundColor());
        ColoredFlatButton emailButton = new ColoredFlatButton("EMAIL THIS", openEmailCallback(), GlobalStyles.buttonBackgroundColor());
        panel.add(button, "alignx right");
        panel.add(emailButton, "alignx left");
        licensePanel.add(panel);
    }

    /**
     * Panel and divider are always toggled together.
     */
    private void setLicensePanelVisible(boolean isVisible) {
        licensePanel.setVisible(isVisible);
        licenseSplitDivider.setVisible(isVisible);
    }

    /**
     * MBassador handler, live only after initViewItemHandlers registers this panel on the bus; it
     * rebuilds the notice when the update concerns this panel's module.
     */
    @Handler
    public void handleLicenseUpdatedMessage(LicenseUpdatedMessage message){
        if (isForOtherModule(message)) {
            return;
        }
        refreshLicensePanel();
    }

    /**
     * A lost license for this module removes the notice from the split entirely.
     */
    @Handler
    public void handleLicenseLostMessage(LicenseLostMessage message){
        if (isForOtherModule(message)) {
            return;
        }
        hideLicensePanel();
    }

    private boolean isForOtherModule(LicenseMessage licenseUpdatedMessage) {
        // Messages are ignored when no licensed module has been set
        return licensedModule == null || !Objects.equals(licenseUpdatedMessage.getLicensedModuleName(), licensedModule.name());
    }

    /**
     * Runs on the UI thread. The panel is detached from licenseSplit, so a later refresh has to
     * attach it again with setRightComponent.
     */
    private void hideLicensePanel() {
        UISupport.invokeLater(new Runnable() {
            public void run() {
                if (licenseSplit != null && licensePanel != null) {
                    licenseSplit.remove(licensePanel);
                    setLicensePanelVisible(false);
                    revalidate();
                }
            }
        });
    }

    /**
     * Runs only with a non-null licensedModule: the timer exists only then, and isForOtherModule
     * filters out every message when the module is null. It detaches and hides the panel, rebuilds
     * it, and reattaches and shows it only when isLicensed holds. Otherwise it stays detached
     * until the next refresh.
     */
    private void refreshLicensePanel() {
        UISupport.invokeLater(new Runnable() {
            public void run() {
                LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
                if (licenseSplit != null && licensePanel != null) {
                    licenseSplit.remove(licensePanel);
                    setLicensePanelVisible(false);
                }
                showLicensePanel(licenseManagerService);
                if (isLicensed(licenseManagerService)) {
                    licenseSplit.setRightComponent(licensePanel);
                    setLicensePanelVisible(true);
                }
                revalidate();
            }
        });
    }

    /**
     * Protected and called by name from openWebPageCallback's MethodClosure, so renaming it makes
     * the store button's call fail at run time rather than at compile time.
     */
    protected void openUrlClosure() {
        String url = LicenseUtil.getStoreLinkForModules(licensedModule);
        SoapUITools.openURL(url);
        Analytics.trackAction(ReadyApiActions.SHOW_STORE, "source", "modulePanel", "url", url);
    }

    /**
     * Button callback that calls openUrlClosure on this panel by name.
     */
    public MethodClosure openWebPageCallback(){
        return new MethodClosure(this, "openUrlClosure");
    }

    /**
     * Sends one expiry record for this module to the email action. daysLeft is -1 when there is no
     * license info, and the pro flag is set when pro expired recently or is expiring. Like
     * openUrlClosure, it is reached through a MethodClosure by name.
     */
    protected void openEmailClosure() {
        LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
        List<LicenseExpirationStruct> structList = new LinkedList<LicenseExpirationStruct>();
        Long daysLeft = licenseManagerService.getLicenseInfo() == null ?
                -1L : LicenseUtil.getDaysUntilExpiration(licenseManagerService.getLicenseInfo());
        boolean isProExpired = licenseManagerService.hasProExpiredRecently() || LicenseUtil.proLicenseExpires(licenseManagerService);
        structList.add(new LicenseExpirationStruct(licenseManagerService.getLicensedModule(), daysLeft, isProExpired));
        composeEmailAction.perform(null, structList);
        Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, "source", "modulePanel");
    }

    public MethodClosure openEmailCallback(){
        return new MethodClosure(this, "openEmailClosure");
    }

    /**
     * A proportional divider location needs a laid-out size, so the outer divider is set once,
     * after the first real paint.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (!initialDividerSet) {
            initialDividerSet = true;
            outerSplit.setDividerLocation(MAIN_SPLIT_DEFAULT_DIVIDER_LOCATION);
        }
    }


    /**
     * Swaps in a new desktop wrapped like the constructor's, initializes it and puts its component
     * on the right of outerSplit.
     */
    public void setDesktop(SoapUIDesktop desktop) {
        this.desktop = new HistoryAwareDesktop(desktop, DesktopHistory.instance());
        desktop.addDesktopListener(new DesktopPanelSelectionDetector());
        desktop.init();
        outerSplit.setRightComponent(getDesktopComponent());
    }

    public void setDesktopHistory(DesktopHistory desktopHistory) {
        navigator.setDesktopHistory(desktopHistory);
    }


    /**
     * For each root child with no children, expands row i+1. This assumes the root is row 0 and
     * that no earlier sibling is expanded, since expansion shifts the rows below. Example: with
     * root children A (two kids) and B (none), row 2 is expanded.
     */
    private void expandChildlessNodes(Navigator navigator) {
        JTree mainTree = navigator.getMainTree();
        TreeModel treeModel = mainTree.getModel();
        Object root = treeModel.getRoot();

        for (int i = 0; i < treeModel.getChildCount(root); i++) {
            Object child = treeModel.getChild(root, i);
            int childChildCount = treeModel.getChildCount(child);
            if (childChildCount == 0) {
                mainTree.expandRow(i + 1);
            }
        }
    }

    /**
     * Returns null when no starter page was configured. The existing panel is reused until it has
     * been closed, and then a fresh one is created.
     */
    public DesktopPanel showStarterPage() {
        if (starterPage == null) {
            return null;
        }
        if (starterPagePanel == null || starterPagePanel.isClosed()) {
            starterPagePanel = new StarterPageDesktopPanel(starterPage);
        }
        return desktop.showDesktopPanel(starterPagePanel);
    }

    private JComponent createPropertiesPanel() {

        // Reports a fixed 100x300 preferred size whatever its content, so the split layout does
        // not depend on the current properties component.
        propertiesPanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(100, 300);
            }
        };

        propertiesPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 2));

        return propertiesPanel;
    }

    private JComponent getDesktopComponent() {
        return desktop.getDesktopComponent();
    }

    /**
     * Swaps the single centre component. Clearing an already empty panel is skipped to avoid a
     * needless relayout; null leaves the panel empty.
     */
    private void setPropertiesComponent(Component component) {
        if (propertiesPanel.getComponentCount() == 0 && component == null) {
            return;
        }

        propertiesPanel.removeAll();
        if (component != null) {
            propertiesPanel.add(component, BorderLayout.CENTER);
        }
        propertiesPanel.revalidate();
        propertiesPanel.repaint();
    }

    /**
     * Reports licenseSplit's visibility, the component that navigatorToggleAction shows and hides.
     */
    public boolean isNavigatorVisible() {
        return licenseSplit.isVisible();
    }

    public boolean isPropertiesVisible() {
        return propertiesPanel.isVisible();
    }

    /**
     * nodeSelected calls this on each new tabs pane before any tab is added.
     */
    protected void removeTabbedPaneContentBorder(JTabbedPane propertiesTabs) {
        // No-op by default; subclasses may override
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public SoapUIDesktop getDesktop() {
        return desktop;
    }

    public StarterPageDesktopPanel getStarterPagePanel() {
        return starterPagePanel;
    }

    /**
     * Entry point for creating panels; the constructor is private.
     */
    public static Builder withWorkspace(Workspace workspace) {
        return new Builder(workspace);
    }

    public void initViewItemHandlers() {
        navigatorToggleAction = new ToggleSplitPaneComponentAction("Navigator", licenseSplit, outerSplit, MAIN_SPLIT_DEFAULT_DIVIDER_LOCATION);
        ReadyApiCoreModule.getEventBus().register(navigatorToggleAction);
        if(!readyApiUi.isViewComponentVisible("Navigator")) {
            navigatorToggleAction.toggle();
        }

        propertiesToggleAction = new ToggleSplitPaneComponentAction("Properties", propertiesPanel, innerSplit, INNER_SPLIT_DEFAULT_DIVIDER_LOCATION);
        ReadyApiCoreModule.getEventBus().register(propertiesToggleAction);
        if(!readyApiUi.isViewComponentVisible("Properties")) {
            propertiesToggleAction.toggle();
        }

        togglePropertiesTask = new TogglePropertiesTask(navigator, workspace);
        ReadyApiCoreModule.getEventBus().register(togglePropertiesTask);
        //when not licensed then disable project section props for SOAP UI NG
        if (!LicenseCheckUtils.userHasAccessToSoapUING()) {
            navigator.setTestPropertiesVisible(false);
        } else {
            navigator.setTestPropertiesVisible(readyApiUi.isViewComponentVisible("Test Properties"));
        }

        ReadyApiCoreModule.getEventBus().register(this);
    }

    public JPanel getPropertiesPanel() {
        return propertiesPanel;
    }

    /**
     * "Inspector" flips the desktop's current inspector state and ignores isSelected, while "API
     * Navigator" follows isSelected. Other names are not handled here.
     */
    @Handler
    public void handleToggleViewItemMessage(ToggleViewItemMessage toggleViewItemMessage){
        if (toggleViewItemMessage.getName().equals("Inspector")) {
            if (desktop.areInspectorsVisible()) {
                desktop.hideInspectors();
            } else {
                desktop.showInspectors();
            }
        } else if (toggleViewItemMessage.getName().equals("API Navigator")) {
            navigator.setApisNavigatorVisible(toggleViewItemMessage.isSelected());
        }
    }

    /**
     * Collects optional parts for the panel. readyApiUi and panelBuilderRegistry must be supplied,
     * because initViewItemHandlers and node selection call them. A licenseManagerServiceFactory is
     * needed whenever a licensed module is set.
     */
    public static class Builder {
        private final Workspace workspace;
        private SoapUIDesktop desktop;
        private StarterPage starterPage;
        private ModelItemFilter modelItemFilter;
        private ReadyApiPanelBuilderRegistry panelBuilderRegistry;
        private DesktopHistory desktopHistory;
        private ReadyApiUi readyApiUi;
        private ActionListBuilder actionListBuilder;
        /**
         * Default navigator style when withNavigatorStyle is not called.
         */
        private NavigatorStyle navigatorStyle = NavigatorStyle.PROJECTS_ONLY;
        private LicensedModule licensedModule;
        private LicenseManagerServiceFactory licenseManagerServiceFactory;

        public Builder(Workspace workspace) {
            this.workspace = workspace;
        }

        public Builder withDesktop(SoapUIDesktop desktop) {
            this.desktop = desktop;
            return this;
        }

        public Builder withStarterPage(StarterPage starterPage) {
            this.starterPage = starterPage;
            return this;
        }

        public Builder withReadyApiUi(ReadyApiUi readyApiUi) {
            this.readyApiUi = readyApiUi;
            return this;
        }

        public Builder withLicensedModule(LicensedModule licensedModule) {
            this.licensedModule = licensedModule;
            return this;
        }

        public Builder withLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
            this.licenseManagerServiceFactory = licenseManagerServiceFactory;
            return this;
        }

        public Builder withModelItemFilter(ModelItemFilter modelItemFilter) {
            this.modelItemFilter = modelItemFilter;
            return this;
        }

        public Builder withPanelBuilderRegistry(ReadyApiPanelBuilderRegistry panelBuilderRegistry) {
            this.panelBuilderRegistry = panelBuilderRegistry;
            return this;
        }

        public Builder withActionListBuilder(ActionListBuilder actionListBuilder) {
            this.actionListBuilder = actionListBuilder;
            return this;
        }

        /**
         * Fills in a TabbedSoapUIDesktop built from the workspace and registry, plus a
         * SoapUIActionListBuilder, when none were given. All other values are passed through as
         * set, possibly null.
         */
        public ClassicModulePanel build() {
            if (desktop == null) {
                desktop = new TabbedSoapUIDesktop(workspace, panelBuilderRegistry);
            }
            if (actionListBuilder == null) {
                actionListBuilder = new SoapUIActionListBuilder();
            }
            ClassicModulePanel classicModulePanel = new ClassicModulePanel(workspace, panelBuilderRegistry, starterPage, modelItemFilter, desktop, desktopHistory, readyApiUi, actionListBuilder, navigatorStyle, licensedModule, licenseManagerServiceFactory);

            return classicModulePanel;
        }

        public Builder withDesktopHistory(DesktopHistory desktopHistory) {
            this.desktopHistory = desktopHistory;
            return this;
        }

        public Builder withNavigatorStyle(NavigatorStyle navigatorStyle) {
            this.navigatorStyle = navigatorStyle;
            return this;
        }
    }

    /**
     * Opens the starter page when the user clicks the top row (row 0) while the tree root has no
     * children.
     */
    private class StartPageDisplayer extends MouseAdapter {
        private final JTree mainTree;

        public StartPageDisplayer(JTree mainTree) {
            this.mainTree = mainTree;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // getRowForLocation returns -1 for clicks outside any row, so only a hit on the first
            // row counts.
            if (mainTree.getRowForLocation(e.getX(), e.getY()) == 0 && hasNoChildNodes()) {
                showStarterPage();
            }
        }

        private boolean hasNoChildNodes() {
            if (mainTree.getModel().getChildCount(mainTree.getModel().getRoot()) == 0) {
                return true;
            }
            return false;
        }
    }


    /**
     * Mirrors desktop selection back into the tree: a panel's model item is selected, and the
     * starter page selects the workspace.
     */
    private final class DesktopPanelSelectionDetector extends DesktopListenerAdapter {
        @Override
        public void desktopPanelSelected(DesktopPanel selectedPanel) {
            if (selectedPanel == null) {
                return;
            }

            ModelItem modelItem = selectedPanel.getModelItem();
            if (modelItem != null) {
                UISupport.select(modelItem);
            } else if (selectedPanel instanceof StarterPageDesktopPanel) {
                UISupport.select(workspace);
            }
        }
    }

    /**
     * Holds the current property table across selections and releases it before the next node is
     * shown.
     */
    public class InternalNavigatorListener implements NavigatorListener {
        private PropertyHolderTable propertyHolderTable = null;

        /**
         * A null node clears the properties area. Otherwise a property table is built for any
         * property holder, except a project that is not open. An open project also gets an
         * environment listener that refreshes the table on value changes.
         */
        public void nodeSelected(SoapUITreeNode node) {
            if (node == null) {
                setPropertiesComponent((Component) null);
            } else {
                final ModelItem modelItem = node.getModelItem();
                if (propertyHolderTable != null) {
                    propertyHolderTable.release();
                    propertyHolderTable = null;
                }

                if (modelItem instanceof TestPropertyHolder) {

                    if (!(modelItem instanceof WsdlProject) || ((WsdlProject) modelItem).isOpen()) {
                        propertyHolderTable = new PropertyHolderTable((TestPropertyHolder) modelItem);
                        if (modelItem instanceof WsdlProject) {
                            final WsdlProject project = (WsdlProject) modelItem;

                            EnvironmentListener environmentListener = new EnvironmentListener() {
                                public void propertyValueChanged(Property property) {
                                    // Refreshes the whole table whenever any environment property
                                    // value changes.
                                    propertyHolderTable.getPropertiesModel().fireTableDataChanged();
                                }
                            };

                            project.addEnvironmentListener(environmentListener);
                            propertyHolderTable.setEnvironmentListener(environmentListener);
                            project.addProjectListener(propertyHolderTable.getProjectListener());
                        }
                    }
                }

                // Only a builder with an overview panel produces content. Without one the
                // properties area is cleared, even if a property table was just built.
                PanelBuilder<ModelItem> panelBuilder = panelBuilderRegistry.getPanelBuilder(modelItem);
                if (panelBuilder != null && panelBuilder.hasOverviewPanel()) {
                    Component overviewPanel = panelBuilder.buildOverviewPanel(modelItem);

                    // With a property table, the overview and the properties become two tabs. A
                    // JPropertiesTable's title is moved onto its tab and cleared in the table so
                    // it appears only once.
                    if (propertyHolderTable != null) {
                        JTabbedPane propertiesTabs = new JTabbedPane();
                        removeTabbedPaneContentBorder(propertiesTabs);
                        propertiesTabs.setName(PROPERTIES_TAB_PANEL_NAME);

                        if (overviewPanel instanceof JPropertiesTable) {
                            JPropertiesTable overviewTable = (JPropertiesTable) overviewPanel;
                            propertiesTabs.addTab(overviewTable.getTitle(), overviewPanel);
                            overviewTable.setTitle(null);
                        } else {
                            propertiesTabs.addTab("Overview", overviewPanel);
                        }

                        if (modelItem instanceof TestPropertyHolder) {
                            propertiesTabs.addTab(((TestPropertyHolder) modelItem).getPropertiesLabel(),
                                    propertyHolderTable);
                        }

                        overviewPanel = UISupport.createTabPanel(propertiesTabs, false);
                    }

                    setPropertiesComponent(overviewPanel);
                } else {
                    setPropertiesComponent((Component) null);
                }

                // Selecting the workspace node also brings up the starter page.
                if (node instanceof WorkspaceTreeNode) {
                    showStarterPage();
                }
            }
        }
    }
}
