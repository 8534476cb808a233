/*
 * Provides a left-aligned panel holding a fixed-size combo box of model items, with a renderer
 * that shows each item's icon and a path-style label. The chosen item is mirrored in a field: the
 * constructor seeds it from the combo box's selection after filling, and an item listener updates
 * it on each new selection. Callers can read the choice through getSelectedItem without touching
 * the combo box.
 */
package com.welvitro.ready.security.view.creation;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.swing.BoundsPopupMenuListener;
import com.eviware.soapui.ui.LabelUtils;
import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.combobox.StyledComboBoxUIRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * place to select ModelItem with icons list
 */
class ModelItemSelector<T extends ModelItem> extends JPanel {
    private static final int COMBOBOX_WIDTH = 300;

    private final ComboBox<T> comboBox;

    /**
     * Holds the last selected item; calls to setSelectedItem change only this field and do not
     * move the combo box.
     */
    private T selectedItem;

    public T getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
    }

    public ModelItemSelector(List<T> modelItems) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 8));

        DefaultComboBoxModel<T> comboBoxModel = new DefaultComboBoxModel<>();
        comboBox = ComboBoxFactory.createComboBox(comboBoxModel).withXSSize();
        modelItems.forEach(comboBox::addItem);

        IconListRenderer renderer = new IconListRenderer(comboBox, comboBox.getStyle());
        comboBox.setRenderer(renderer);

        // Seeds the field from whatever the combo box reports as selected once it has been filled,
        // so getSelectedItem can return a value before the user interacts.
        setSelectedItem((T) (ModelItem) comboBox.getSelectedItem());

        comboBox.addItemListener(e -> {
            // Only SELECTED events update the field; the DESELECTED event Swing sends for the
            // previous item is ignored, so switching items never clears the field.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setSelectedItem((T) (ModelItem) e.getItem());
            }
        });

        // Pushes the field back into the combo box when a selectedItem property change is fired on
        // this panel; setSelectedItem itself fires none.
        addPropertyChangeListener("selectedItem", e -> comboBox.setSelectedItem(selectedItem));

        BoundsPopupMenuListener listener = new BoundsPopupMenuListener(true, false);
        comboBox.addPopupMenuListener(listener);
        // Sets the preferred size to COMBOBOX_WIDTH by 24 pixels, that is, 300 by 24.
        comboBox.setPreferredSize(new Dimension(COMBOBOX_WIDTH, 24));

        add(comboBox);
    }

    public class IconListRenderer extends StyledComboBoxUIRenderer {
        static final int NO_INDEX = -1;
        static final String NO_ITEMS_TEXT = "No items found";

        IconListRenderer(JComboBox<T> comboBox, ComboBoxStyle style) {
            super(comboBox, style);
        }

        /**
         * A null value, as shown by an empty combo box, renders as the no-items text instead of a
         * path label.
         */
        protected String getItemTextRepresentation(Object value) {
            ModelItem item = (ModelItem) value;
            return item != null ? LabelUtils.createStyledLabelWithTestPath(item) : NO_ITEMS_TEXT;
        }

        @Override
        protected JLabel buildItemLabel(Object value) {
            JLabel label = super.buildItemLabel(value);
            ModelItem item = (ModelItem) value;
            if (item != null) {
                label.setIcon(item.getIcon());
            } else {
                // A null item gets the error background instead of an icon, which marks the empty
                // state.
                label.setBackground(GlobalStyles.Common.ERROR_BACKGROUND_COLOR);
            }

            return label;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Swing renders the closed combo box's display area with index -1, so only that cell,
            // not the popup rows, receives the two-pixel top inset.
            if (c instanceof JComponent jComponent && index == NO_INDEX) {
                jComponent.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
            }

            return c;
        }
    }

}
