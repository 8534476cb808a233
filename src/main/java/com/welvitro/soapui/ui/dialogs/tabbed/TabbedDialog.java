package com.welvitro.soapui.ui.dialogs.tabbed;

import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel.Tab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal dialog with one tab a {@link Tab} of its model and an OK and a Cancel button; OK does the
 * active tab's work, and the tab reports through its listener whether it has the input for it.
 */
public class TabbedDialog extends JDialog {
    protected final TabbedDialogModel model;
    private final List<JPanel> tabPanels = new ArrayList<>();
    private final JButton okButton = new JButton("OK");

    public TabbedDialog(TabbedDialogModel model) {
        super(UISupport.getMainFrame(), model.getTitle(), true);
        this.model = model;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                onCancel();
            }
        });
    }

    /**
     * Builds the content and shows the dialog; returns once it is closed.
     */
    public void showDialog() {
        load();
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected void load() {
        getContentPane().add(buildContentPane());
        model.getTabsModel().active().set(model.getTabsModel().getTabs().get(0));
    }

    protected JPanel buildContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(buildTabbedPane(), BorderLayout.CENTER);
        contentPanel.add(buildBottomButtonsPanel(), BorderLayout.SOUTH);
        return contentPanel;
    }

    protected TabbedPane buildTabbedPane() {
        TabbedPane tabbedPane = new TabbedPane();
        List<Tab> tabs = model.getTabsModel().getTabs();
        for (Tab tab : tabs) {
            JPanel tabPanel = new JPanel();
            setTabPanelLayout(tabPanel, tab.getType());
            tabPanel.add(tab.getComponent());
            tab.setTabbedComponentListener(message -> {
                if (model.getTabsModel().active().get() == tab) {
                    okButton.setEnabled(message.isEnabled());
                }
            });
            tabPanels.add(tabPanel);
            tabbedPane.addTab(tab.getTitle(), tabPanel);
        }
        tabbedPane.addChangeListener(e -> model.getTabsModel().active().set(tabs.get(tabbedPane.getSelectedIndex())));
        return tabbedPane;
    }

    protected void setTabPanelLayout(JPanel tabPanel, String type) {
        tabPanel.setLayout(new BorderLayout());
    }

    protected void setBackgroundTabbedPaneComponents(Color color) {
        for (JPanel tabPanel : tabPanels) {
            tabPanel.setBackground(color);
        }
    }

    protected JPanel buildBottomButtonsPanel() {
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(e -> model.getTabsModel().active().get().addApi());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> onCancel());
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        getRootPane().setDefaultButton(okButton);
        return buttonsPanel;
    }

    protected String getActiveTabName() {
        Tab active = model.getTabsModel().active().get();
        return active == null ? null : active.getTitle();
    }

    protected void onCancel() {
        dispose();
    }
}
