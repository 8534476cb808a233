package com.welvitro.ready.ui;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Boxes side by side of which one at a time is chosen; the listeners hear of each choice, with the
 * box chosen as the new value.
 */
public class BoxSelectorGroup<T> extends JPanel {
    public static final String SELECTED_VALUE_PROPERTY = "selectedValue";
    private final List<BoxSelector<T>> selectors;

    public BoxSelectorGroup(List<BoxSelector<T>> selectors) {
        super(new MigLayout("ins 0", "", "[grow, fill]"));
        setBackground(Color.white);
        this.selectors = new ArrayList<>(selectors);
        for (BoxSelector<T> selector : this.selectors) {
            add(selector, "growy");
            selector.addPropertyChangeListener(BoxSelector.SELECTED_PROPERTY, e -> {
                if (Boolean.TRUE.equals(e.getNewValue())) {
                    choose(selector);
                }
            });
        }
    }

    private void choose(BoxSelector<T> selector) {
        for (BoxSelector<T> other : selectors) {
            if (other != selector) {
                other.deselect();
            }
        }
        firePropertyChange(SELECTED_VALUE_PROPERTY, null, selector);
    }

    public void addSelectedValueChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(SELECTED_VALUE_PROPERTY, listener);
    }
}
