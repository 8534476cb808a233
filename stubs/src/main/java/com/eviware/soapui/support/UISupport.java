// Stand-in for the functional-test platform's UI helpers (no part holds the platform): dialogs are
// shown with Swing, and answered by ConsoleDialogs when there is no screen.
package com.eviware.soapui.support;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.x.dialogs.XDialogs;
import com.eviware.x.dialogs.XFileDialogs;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.ui.components.designkit.link.SBLink;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UISupport {
    public static final String HELP_URL_ROOT = "https://support.vendor.example/docs";

    private static XDialogs dialogs;
    private static ReadyApiDisplayDispatcher displayDispatcher;
    private static XFileDialogs fileDialogs;
    private static Frame mainFrame;
    private static String activeModuleId = "";
    private static final List<Image> frameIcons = new ArrayList<>();

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless() || SoapUI.isCommandLine();
    }

    public static synchronized XDialogs getDialogs() {
        if (dialogs == null) {
            dialogs = isHeadless() ? new ConsoleDialogs() : new SwingDialogs(mainFrame);
        }
        return dialogs;
    }

    public static synchronized void setDialogs(XDialogs newDialogs) {
        dialogs = newDialogs;
    }

    public static synchronized XFileDialogs getFileDialogs() {
        if (fileDialogs == null) {
            fileDialogs = new SwingFileDialogs();
        }
        return fileDialogs;
    }

    public static Frame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(Frame frame) {
        mainFrame = frame;
    }

    public static List<Image> getFrameIcons() {
        return frameIcons;
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static String getActiveModuleId() {
        return activeModuleId;
    }

    /** The dispatcher that shows items and modules in the desktop's modules. */
    public static void setDisplayDispatcher(ReadyApiDisplayDispatcher dispatcher) {
        displayDispatcher = dispatcher;
    }

    public static void displayModule(String moduleId) {
        activeModuleId = moduleId;
        if (displayDispatcher != null) {
            displayDispatcher.activateModuleWithId(moduleId);
        }
    }

    public static void showErrorMessage(String message) {
        getDialogs().showErrorMessage(message);
    }

    public static void showErrorMessage(Throwable error) {
        getDialogs().showErrorMessage(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    public static void showInfoMessage(String message) {
        getDialogs().showInfoMessage(message);
    }

    public static void showInfoMessage(String message, String title) {
        getDialogs().showInfoMessage(message, title);
    }

    public static void showLicenseError(String message) {
        getDialogs().showExtendedInfo("License error", "License error", message, null);
    }

    public static void showInvalidDefinitionExceptionMessage(InvalidDefinitionException e) {
        showErrorMessage("Invalid definition: " + e.getMessage());
    }

    public static boolean confirm(String question, String title) {
        return getDialogs().confirm(question, title);
    }

    public static Boolean confirmOrCancel(String question, String title) {
        return getDialogs().confirmOrCancel(question, title);
    }

    public static int showOptionButtons(String question, String title, String[] options) {
        return getDialogs().showOptionButtons(question, title, options);
    }

    public static String prompt(String question, String title, String value) {
        return getDialogs().prompt(question, title, value);
    }

    public static Object prompt(String question, String title, Object[] objects) {
        return getDialogs().prompt(question, title, objects);
    }

    public static void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public static void invokeAndWaitIfNotInEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            SoapUI.logError(e);
        }
    }

    public static void showDialog(JDialog dialog) {
        if (isHeadless()) {
            return;
        }
        centerDialog(dialog);
        dialog.setVisible(true);
    }

    public static void centerDialog(Window dialog) {
        centerDialog(dialog, mainFrame);
    }

    public static void centerDialog(Window dialog, Window owner) {
        dialog.setLocationRelativeTo(owner);
    }

    public static void select(ModelItem modelItem) {
        itemDisplayed(modelItem);
    }

    public static DesktopPanel selectAndShow(ModelItem modelItem) {
        select(modelItem);
        return showDesktopPanel(modelItem);
    }

    public static DesktopPanel selectAndShow(ModelItem modelItem, String moduleId) {
        if (moduleId != null) {
            displayModule(moduleId);
        }
        return selectAndShow(modelItem);
    }

    /** Shows the item in the module through the display dispatcher, or on the desktop without one. */
    public static void displayItem(ModelItem modelItem, String moduleId) {
        if (displayDispatcher != null) {
            displayDispatcher.display(modelItem, moduleId);
        } else {
            selectAndShow(modelItem, moduleId);
        }
    }

    public static DesktopPanel showDesktopPanel(ModelItem modelItem) {
        return SoapUI.getDesktop() == null ? null : SoapUI.getDesktop().showDesktopPanel(modelItem);
    }

    public static void itemDisplayed(ModelItem modelItem) {
    }

    public static void refreshMenu() {
        if (mainFrame instanceof javax.swing.JFrame && ((javax.swing.JFrame) mainFrame).getJMenuBar() != null) {
            ((javax.swing.JFrame) mainFrame).getJMenuBar().revalidate();
        }
    }

    public static void setHourglassCursor() {
        if (mainFrame != null) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void resetCursor() {
        if (mainFrame != null) {
            mainFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static URL getImageResourceUrl(String path) {
        URL url = UISupport.class.getResource(path);
        return url != null ? url : UISupport.class.getResource("/images" + path);
    }

    /** The image at the path; a missing image is a blank placeholder. */
    public static ImageIcon createImageIcon(String path) {
        URL url = getImageResourceUrl(path);
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            if (icon.getImageLoadStatus() == java.awt.MediaTracker.COMPLETE) {
                return icon;
            }
        }
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static Image modifyImageLuminosity(Image image, double factor) {
        BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
                BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        float f = (float) factor;
        return new RescaleOp(new float[]{f, f, f, 1f}, new float[4], null).filter(buffered, null);
    }

    public static String modifyUrl(String url, int modifiers) {
        return url != null && url.startsWith("/") ? HELP_URL_ROOT + url : url;
    }

    public static String modifyUrl(String url, LinkModification modification) {
        return modifyUrl(url, 0);
    }

    public static JXToolBar createToolbar() {
        JXToolBar toolbar = new JXToolBar();
        toolbar.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        return toolbar;
    }

    public static JButton createToolbarButton(Action action) {
        return createToolbarButton(action, action.isEnabled());
    }

    public static JButton createToolbarButton(Action action, boolean enabled) {
        JButton button = new JButton(action);
        if (action.getValue(Action.SMALL_ICON) != null) {
            button.setText(null);
        }
        button.setEnabled(enabled);
        return button;
    }

    public static Dimension getPreferredButtonSize() {
        return new Dimension(80, 25);
    }

    public static void setFocusLineBorder(JComponent component) {
        component.setFocusable(true);
    }

    public static void setFocusOnBorderLessButton(AbstractButton button) {
        button.setFocusPainted(true);
    }

    public static JLabel createLabelLink(String url, String text) {
        JLabel label = new JLabel("<html><a href=\"#\">" + text + "</a></html>");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SoapUITools.openURL(modifyUrl(url, 0));
            }
        });
        return label;
    }

    /** A link to a page of the help site (a path starting with "/") or to a full URL. */
    public static SBLink createExternalSBLink(String helpPath, String text) {
        return new SBLink(text, helpPath);
    }

    public static JPanel createPanelWithLearnAboutLink(JComponent content, JComponent link) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(content, BorderLayout.CENTER);
        panel.add(link, BorderLayout.SOUTH);
        return panel;
    }

    public static JPanel createTabPanel(JTabbedPane tabs, boolean addBorder) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tabs, BorderLayout.CENTER);
        if (addBorder) {
            panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }
        return panel;
    }

    public static JPanel createProgressBarPanel(JProgressBar progressBar, int space, boolean indeterminate) {
        JPanel panel = new JPanel(new BorderLayout());
        progressBar.setIndeterminate(indeterminate);
        panel.add(progressBar, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(space, space, space, space));
        return panel;
    }

    public static JPanel createEmptyPanel(int top, int left, int bottom, int right) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
        return panel;
    }

    public static JComponent wrapInEmptyPanel(JComponent component, Border border) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        panel.setBorder(border);
        return panel;
    }

    public static CompoundBorder getCompoundBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

    public static void addTitledBorder(JComponent component, String title) {
        component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0),
                BorderFactory.createTitledBorder(title)));
    }

    public static JSplitPane createHorizontalSplit(Component left, Component right) {
        return createSplit(JSplitPane.HORIZONTAL_SPLIT, left, right);
    }

    public static JSplitPane createVerticalSplit(Component top, Component bottom) {
        return createSplit(JSplitPane.VERTICAL_SPLIT, top, bottom);
    }

    private static JSplitPane createSplit(int orientation, Component first, Component second) {
        // The divider is the split's first component; the two sides are added after it.
        JSplitPane splitPane = new JSplitPane(orientation);
        splitPane.setLeftComponent(first);
        splitPane.setRightComponent(second);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
        return splitPane;
    }

    public static JPanel buildDescription(String title, String description) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("<html><b>" + title + "</b>" + (description == null ? "" : "<br>" + description) + "</html>"),
                BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return panel;
    }

    public static void addPreviewCorner(JScrollPane scrollPane, boolean forceScrollbars) {
        if (forceScrollbars) {
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
    }

    /** Shows the model's changes (renamed, moved, removed or copied items) in the navigators of the modules. */
    public static void refreshNavigator() {
        Navigator.rebuildAll();
    }
}
