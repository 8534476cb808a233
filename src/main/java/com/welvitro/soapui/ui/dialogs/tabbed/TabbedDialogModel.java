package com.welvitro.soapui.ui.dialogs.tabbed;

import com.welvitro.ready.ui.project.TabbedComponentListener;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.JComponent;

/**
 * The title and tabs of a {@link TabbedDialog}, and which tab is active.
 */
public class TabbedDialogModel {

    /**
     * One tab: its component, and the work that the dialog's OK button does on it.
     */
    public interface Tab {
        String getType();

        String getTitle();

        JComponent getComponent();

        void addApi();

        void setTabbedComponentListener(TabbedComponentListener listener);
    }

    /**
     * The tabs in their order and the active one.
     */
    public static class TabsModel {
        private final List<Tab> tabs;
        private final ObjectProperty<Tab> active = new SimpleObjectProperty<>();

        TabsModel(List<Tab> tabs) {
            this.tabs = tabs;
        }

        public List<Tab> getTabs() {
            return tabs;
        }

        public ObjectProperty<Tab> active() {
            return active;
        }
    }

    private final String title;
    private final TabsModel tabsModel;

    public TabbedDialogModel(String title, List<Tab> tabs) {
        this.title = title;
        this.tabsModel = new TabsModel(tabs);
    }

    public String getTitle() {
        return title;
    }

    public TabsModel getTabsModel() {
        return tabsModel;
    }
}
