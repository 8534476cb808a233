// Stand-in for the functional-test platform's popup listener of combo boxes (no part holds the
// platform): the opened list is made as wide as its widest item (when it is wider than the combo
// box) and may open above the combo box.
package com.eviware.soapui.support.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class BoundsPopupMenuListener implements PopupMenuListener {
    private final boolean popupWider;
    private final boolean popupAbove;

    public BoundsPopupMenuListener(boolean popupWider, boolean popupAbove) {
        this.popupWider = popupWider;
        this.popupAbove = popupAbove;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JComboBox<?> comboBox = (JComboBox<?>) e.getSource();
        SwingUtilities.invokeLater(() -> {
            Object child = comboBox.getAccessibleContext().getAccessibleChild(0);
            if (!(child instanceof BasicComboPopup)) {
                return;
            }
            BasicComboPopup popup = (BasicComboPopup) child;
            JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, popup.getList());
            if (scrollPane == null) {
                return;
            }
            Dimension size = scrollPane.getPreferredSize();
            if (popupWider) {
                size.width = Math.max(size.width, widestItem(comboBox, popup.getList()) + scrollPane.getVerticalScrollBar().getPreferredSize().width);
            }
            size.width = Math.max(size.width, comboBox.getWidth());
            scrollPane.setPreferredSize(size);
            scrollPane.setMaximumSize(size);
            popup.setPopupSize(size);
            if (popupAbove && comboBox.isShowing()) {
                popup.setLocation(comboBox.getLocationOnScreen().x, comboBox.getLocationOnScreen().y - size.height);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int widestItem(JComboBox<?> comboBox, JList list) {
        int widest = 0;
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            Component renderer = list.getCellRenderer().getListCellRendererComponent(list, comboBox.getItemAt(i), i, false, false);
            widest = Math.max(widest, renderer.getPreferredSize().width);
        }
        return widest;
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
