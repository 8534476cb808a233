/*
 * Builds a panel that shows a tabbed log monitor filling the whole area, with a small close button
 * floating over its top-right corner. A custom layout keeps the two apart: components added with a
 * string constraint are pinned at their preferred size near the top-right, and all others are
 * stretched to the inner bounds. The close button does nothing itself; it forwards each click to
 * whatever action setToggleAction stored.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.log.TabbedLog4JMonitor;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class LogTabsInspector extends JPanel {

    private static Color CLOSE_BUTTON_NORMAL_BACKGROUND = Color.WHITE;
    private static Color CLOSE_BUTTON_NORMAL_FOREGROUND = Color.BLACK;
    private static Color CLOSE_BUTTON_HOVER_BACKGROUND = Color.RED;
    private static Color CLOSE_BUTTON_HOVER_FOREGROUND = Color.WHITE;

    private TabbedLog4JMonitor log4JMonitor;
    private Action toggleLogAction;

    public LogTabsInspector() {
        setLayout(new LayoutManager() {
            // Holds the components added with a non-null string constraint. Container only passes
            // String constraints to a plain LayoutManager, so add(component) with no constraint
            // never lands here.
            private List<Component> special = new ArrayList<>();

            @Override
            public void addLayoutComponent(String s, Component component) {
                if (s != null) {
                    special.add(component);
                }
            }

            @Override
            public void removeLayoutComponent(Component component) {
                special.remove(component);
            }

            // Size is the largest preferred width and the largest preferred height among
            // non-special components, without insets, so the floating button never enlarges the
            // panel.
            @Override
            public Dimension preferredLayoutSize(Container container) {
                Dimension dimension = new Dimension();

                for (Component component : container.getComponents()) {
                    if (!special.contains(component)) {
                        Dimension dim = component.getPreferredSize();
                        dimension.width = Math.max(dimension.width, dim.width);
                        dimension.height = Math.max(dimension.height, dim.height);
                    }
                }

                return dimension;
            }

            @Override
            public Dimension minimumLayoutSize(Container container) {
                return preferredLayoutSize(container);
            }

            @Override
            public void layoutContainer(Container container) {
                Insets insets = container.getInsets();

                for (Component component : container.getComponents()) {
                    if (!special.contains(component)) {
                        component.setBounds(insets.left, insets.top, container.getWidth() - insets.left - insets.right, container.getHeight() - insets.top - insets.bottom);
                    } else {
                        Dimension preferred = component.getPreferredSize();
                        // Special components sit 2 pixels in from the right inset and 2 below the
                        // top inset; for an 800-pixel-wide panel with no insets the 30x16 close
                        // button gets x = 800 - 0 - 2 - 30 = 768 and y = 2.
                        component.setBounds(container.getWidth() - insets.right - 2 - preferred.width, insets.top + 2, preferred.width, preferred.height);
                    }
                }
            }
        });

        log4JMonitor = new TabbedLog4JMonitor();

        Logging.initLogMonitor(true, ReadyApiCoreModule.READY_API_NAME + " log", log4JMonitor);

        log4JMonitor.addLogArea("Script log", "groovy.log", false, true);
        log4JMonitor.addLogArea("LoadUI log", "loadui.log", false ,true);

        // Passes a null event to the stored toggle action; until setToggleAction is called, clicks
        // are ignored.
        JButton closeButton = new JButton(new AbstractAction(null, UISupport.createImageIcon("/close-button-12x12-gray.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if( toggleLogAction != null ) {
                    toggleLogAction.actionPerformed(null);
                }
            }
        });

        closeButton.setPreferredSize(new Dimension(30, 16));
        closeButton.setBorder(BorderFactory.createEmptyBorder());
        closeButton.setBackground(CLOSE_BUTTON_NORMAL_BACKGROUND);
        closeButton.setForeground(CLOSE_BUTTON_NORMAL_FOREGROUND);
        closeButton.setOpaque(true);
        // Swaps to the hover colors on entry and back on exit; repaint makes the new colors show
        // at once on the opaque button.
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent event) {
                closeButton.setBackground(CLOSE_BUTTON_HOVER_BACKGROUND);
                closeButton.setForeground(CLOSE_BUTTON_HOVER_FOREGROUND);
                closeButton.repaint();
            }

            @Override
            public void mouseExited(MouseEvent event) {
                closeButton.setBackground(CLOSE_BUTTON_NORMAL_BACKGROUND);
                closeButton.setForeground(CLOSE_BUTTON_NORMAL_FOREGROUND);
                closeButton.repaint();
            }
        });

        add(log4JMonitor);
        // Index 0 puts the button first in child order, and Swing paints lower indexes last, so it
        // is drawn over the monitor; the "special" string is what routes it into the corner
        // placement.
        add(closeButton, "special", 0);
    }

    /**
     * Can be set at any time after construction, since the close button reads the field on each
     * click.
     */
    public void setToggleAction(Action toggleLogAction) {
        this.toggleLogAction = toggleLogAction;
    }
}
