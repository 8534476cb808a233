/*
 * A button that shows the selected item of a list and, when clicked, opens a popup of radio
 * entries for picking another. Every change to the item list calls updateDropDown, which rebuilds
 * the popup with one SelectItemAction and one SelectedItemChangeMenuListener per item. A selection
 * change fires the internal "selectedItemInternal" property, which refreshes the button text and
 * ticks the matching entry. setSelectedItem also fires the public "selectedItem" property, while
 * setSelectedItemSilent fires only the internal one. Texts, icons and enabled states come from the
 * ItemViewDetails provider and are read when the entries are built.
 */
package com.eviware.loadui.ui.view.parts;

import com.eviware.loadui.util.BeanInjector;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.SelectorButtonUI;
import com.google.inject.name.Names;
import com.welvitro.loadui.view.utils.FlatButton;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class LoadUIDropDownSelector<T> extends FlatButton {

    public static final String SELECTED_ITEM_PROPERTY = "selectedItem";
    private static final String SELECTED_PROPERTY_INTERNAL = "selectedItemInternal";
    /**
     * Currently selected item; it may be null when there are no items, and it is passed to the
     * provider as it is.
     */
    T selectedItem;
    /**
     * The selector's own copy of the items, from which the popup is rebuilt, so direct edits show
     * only after a call to updateDropDown.
     */
    protected ArrayList<T> items;
    protected JPopupMenu dropDownMenu;
    protected ItemViewDetails<T> viewDetailsProvider;
    private SelectorButtonUI ui;
    private BeforePopupShowListener beforePopupShowListener;
    /**
     * Optional component placed below a separator at the end of the popup; null means no footer.
     */
    JComponent footer = null;

    ItemViewDetails getViewDetailsProvider()
    {
        return viewDetailsProvider;
    }

    public LoadUIDropDownSelector() {
        this(null, null, null);
    }

    public LoadUIDropDownSelector(Collection<T> items) {
        this(items, null, null);
    }

    public LoadUIDropDownSelector(Collection<T> items, ItemViewDetails<T> viewDetailsProvider) {
        this(items, viewDetailsProvider, null);
    }

    public LoadUIDropDownSelector(Collection<T> items, ItemViewDetails<T> viewDetailsProvider, JComponent popupFooter) {
        this(items, viewDetailsProvider, popupFooter, true);
    }

    public LoadUIDropDownSelector(Collection<T> items, ItemViewDetails<T> viewDetailsProvider, JComponent popupFooter, boolean useScrollableDropDown) {
        super();
        this.items = new ArrayList<T>();
        // With the scrollable menu, more than nine entries are shown through up and down arrows
        // instead of one tall popup.
        if (useScrollableDropDown) {
            dropDownMenu = new LoadUIScrollPopupMenu("drop-down");
        } else {
            dropDownMenu = new JPopupMenu();
        }
        dropDownMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // The popup is set as the component popup only while it is open, so it is not
                // attached to the button between clicks.
                setComponentPopupMenu(null);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                setComponentPopupMenu(null);
            }

        });
        ui = new SelectorButtonUI();
        setUI(ui);
        setHorizontalAlignment(SwingConstants.RIGHT);

        this.footer = popupFooter;
        // Default provider, used when the caller passes null; otherwise it is replaced at the end
        // of the constructor.
        this.viewDetailsProvider = new ItemViewDetailsAdapter<T>();

        setIcon(UISupport.createImageIcon("/pop-down-open.png"));
        setHorizontalTextPosition(SwingConstants.LEFT);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs before the item count check, so the callback can fill an empty selector and
                // still have the popup open on the same click.
                if (beforePopupShowListener != null) {
                    beforePopupShowListener.call();
                }
                // With no items a click opens nothing.
                if (getItemCount() > 0) {
                    setComponentPopupMenu(dropDownMenu);
                    // Scrolls the window so the selected entry is in view; index 0 is used when
                    // nothing is selected.
                    if (dropDownMenu instanceof LoadUIScrollPopupMenu) {
                        ((LoadUIScrollPopupMenu) dropDownMenu).scrollToItem(getSelectedItemIndex());
                    }
                    // Opens at x 0 and y equal to the button height, so the popup hangs from the
                    // button's bottom edge.
                    dropDownMenu.show(LoadUIDropDownSelector.this, 0, getHeight());
                }
            }
        });

        // setSelectedItemSilent relies on this listener to refresh the button text, because it
        // does not call updateText itself.
        addPropertyChangeListener(SELECTED_PROPERTY_INTERNAL, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateText();
            }

        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The gap depends on the button width, so it is recomputed whenever the button is
                // resized.
                setIconTextGap(ui.getMaxIconTextGap(LoadUIDropDownSelector.this));
            }
        });

        // Set before setItems so that the first build of the entries and the first button text
        // already use the caller's provider.
        if (viewDetailsProvider != null) {
            this.viewDetailsProvider = viewDetailsProvider;
        }
        setItems(items);
    }

    /**
     * Return a position of currently selected item. Return 0 if one of items is not selected.
     *
     * @return int
     */
    private int getSelectedItemIndex() {
        // Linear search by equals: for items [a, b, c] and selection c it returns 2, and for a
        // selection not in the list, or null, it returns 0.
        int selectedItemIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selectedItem)) {
                selectedItemIndex = i;
                break;
            }
        }
        return selectedItemIndex;
    }

    public void setSelectedItemSilent(T item) {
        T oldValue = selectedItem;
        selectedItem = item;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same item again notifies nobody.
        firePropertyChange(SELECTED_PROPERTY_INTERNAL, oldValue, selectedItem);
    }

    public void setSelectedItem(T item) {
        boolean isPropertyChanged;
        // Null-safe comparison: null to null is no change, while null to an item, or an item to
        // null, is a change.
        if (item != null) {
            isPropertyChanged = !item.equals(selectedItem);
        } else {
            isPropertyChanged = selectedItem != null;
        }
        if (isPropertyChanged) {
            T oldValue = selectedItem;
            selectedItem = item;
            // The text is updated before the events, and the internal event goes before the public
            // one, so the entries are ticked by the time outside listeners see the new item.
            updateText();
            firePropertyChange(SELECTED_PROPERTY_INTERNAL, oldValue, selectedItem);
            firePropertyChange(SELECTED_ITEM_PROPERTY, oldValue, selectedItem);
        } else {
            // Even an unchanged item re-renders the text, which picks up a provider whose output
            // has changed.
            updateText();
        }
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public void setBeforePopupShowListener(BeforePopupShowListener beforePopupShowListener) {
        this.beforePopupShowListener = beforePopupShowListener;
    }

    public void updateText() {
        // The provider receives null when nothing is selected.
        String newText = viewDetailsProvider.buttonItemText(selectedItem);
        Icon itemIcon = viewDetailsProvider.getButtonIcon(selectedItem);
        // A null icon keeps whatever second icon was set before.
        if (itemIcon != null) {
            ui.setSecondIcon(itemIcon);
        }
        setText(newText);
        setIconTextGap(ui.getMaxIconTextGap(this));
    }

    public void setViewDetailsProvider(ItemViewDetails<T> viewDetailsProvider) {
        // A null provider is ignored; the entries are rebuilt, but the button text changes only on
        // the next updateText call or selection.
        if (viewDetailsProvider != null) {
            this.viewDetailsProvider = viewDetailsProvider;
            updateDropDown();
        }
    }

    public void setItems(Collection<T> items) {
        this.items.clear();
        // Entries are rebuilt before selecting, so the new entries' listeners receive the
        // selection event; the first item becomes the selection, or null when the collection is
        // null or empty.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            updateDropDown();
            setSelectedItem(this.items.get(0));
        } else {
            updateDropDown();
            setSelectedItem(null);
        }
    }

    public void removeItem(T item) {
        // Removes only the first equal occurrence; when the removed item was selected, the
        // selection moves to the new first item, or to null if none are left.
        items.remove(item);
        if (selectedItem != null && selectedItem.equals(item)) {
            if (items.size() > 0) {
                setSelectedItem(items.get(0));
            } else {
                setSelectedItem(null);
            }
        }
        updateDropDown();
    }

    public T getItemAt(int index) {

        return items.get(index);
    }

    public void removeItemAt(int index) {
        // Throws IndexOutOfBoundsException from the list for an index outside 0 to size minus 1.
        T removed = items.remove(index);
        if (selectedItem != null && selectedItem.equals(removed)) {
            if (items.size() > 0) {
                setSelectedItem(items.get(0));
            } else {
                setSelectedItem(null);
            }
        }
        updateDropDown();
    }

    public void removeAllItems() {
        items.clear();
        updateDropDown();
    }

    public void insertItem(T item, int position) {
        // Position may equal the size, which appends; for 3 items the valid positions are 0 to 3.
        if (position < 0 || position > items.size()) {
            throw new IndexOutOfBoundsException();
        }
        items.add(position, item);
        // The first item added to a selector with no selection becomes the selection.
        if (selectedItem == null) {
            setSelectedItem(item);
        }
        updateDropDown();
    }

    public void addAllItems(Collection<T> items) {
        // Appends without touching the selection; null is ignored.
        if (items != null) {
            this.items.addAll(items);
            updateDropDown();
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns a new list containing the items in this dropdown.
     */
    public List<T> getItems() {
        return new ArrayList<T>(items);
    }

    public void updateDropDown() {
        // The popup is closed before its entries are replaced.
        if (dropDownMenu.isVisible()) {
            dropDownMenu.setVisible(false);
        }
        dropDownMenu.removeAll();
        // The old entries' listeners go with them.
        for (PropertyChangeListener listener : getPropertyChangeListeners(SELECTED_PROPERTY_INTERNAL)) {
            // Only the per-entry listeners are removed, and other listeners on the internal
            // property, such as the text refresher, stay; the qualified name is needed for
            // instanceof on an inner class of a generic type.
            if (listener instanceof LoadUIDropDownSelector.SelectedItemChangeMenuListener) {
                removePropertyChangeListener(SELECTED_PROPERTY_INTERNAL, listener);
            }
        }
        // A fresh group per rebuild lets at most one of the current entries be ticked.
        ButtonGroup bg = new ButtonGroup();
        for (T item : items) {
            LoadUIPopupMenuItem nextMenuItem = new LoadUIPopupMenuItem(new SelectItemAction(item));
            nextMenuItem.setBackground(GlobalStyles.defaultPanelBackgroundColor());
            addPropertyChangeListener(SELECTED_PROPERTY_INTERNAL, new SelectedItemChangeMenuListener(nextMenuItem));
            bg.add(nextMenuItem);
            // On a LoadUIScrollPopupMenu this goes through its JMenuItem add, so entries past the
            // ninth start hidden.
            dropDownMenu.add(nextMenuItem);
        }
        // The footer is added again on every rebuild, after the separator and after all entries.
        if (footer != null) {
            JSeparator separator = new JPopupMenu.Separator();
            separator.setBackground(GlobalStyles.defaultPanelBackgroundColor());
            dropDownMenu.add(separator);
            dropDownMenu.add(footer);
        }

    }

    /**
     * Binds one item to a popup entry; its name, icon and enabled state are read from the provider
     * once, when the entry is built, so a disabled entry cannot be picked.
     */
    private class SelectItemAction extends AbstractAction {
        private T boundItem;

        public SelectItemAction(T item) {
            super();
            boundItem = item;
            putValue(Action.NAME, viewDetailsProvider.popupItemText(item));
            putValue(Action.SMALL_ICON, viewDetailsProvider.getItemIcon(item));
            setEnabled(viewDetailsProvider.getEnabled(item));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Selecting through the popup fires both the internal and the public property events.
            setSelectedItem(boundItem);
        }

        public T getBoundItem() {
            return boundItem;
        }
    }

    /**
     * Keeps one popup entry's tick in step with the selection; one instance exists per entry of
     * the latest rebuild.
     */
    private class SelectedItemChangeMenuListener implements PropertyChangeListener {
        private LoadUIPopupMenuItem popupMenuItem;

        public SelectedItemChangeMenuListener(LoadUIPopupMenuItem menuItem) {
            this.popupMenuItem = menuItem;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(SELECTED_PROPERTY_INTERNAL)) {
                if (evt.getNewValue() != null) {
                    // The entry is ticked only when the new selection equals its item; a null
                    // selection unticks the entry.
                    boolean selected = evt.getNewValue().equals(popupMenuItem.itemObject);
                    popupMenuItem.setSelected(selected);
                } else {
                    popupMenuItem.setSelected(false);
                }
            }
        }
    }

    /**
     * A popup entry that remembers its item. It looks up the license service bean named "LoadUI"
     * once per entry.
     */
    class LoadUIPopupMenuItem extends JRadioButtonMenuItem {
        public final T itemObject;
        LicenseManagerService licenseManagerService;

        public LoadUIPopupMenuItem(SelectItemAction action) {
            super(action);
            setUI(new SelectorMenuItemUI(getUI()));
            setBackground(GlobalStyles.defaultPanelBackgroundColor());
            itemObject = action.getBoundItem();
            licenseManagerService = (LicenseManagerService) BeanInjector.getBean(LicenseManagerService.class, Names.named( "LoadUI" ));
        }

        public boolean isProVersionItem() {
            // Asks the current provider whether this entry's item is a pro feature.
            return viewDetailsProvider.isProFeature(itemObject);
        }

        public boolean isLicensePresent() {
            return licenseManagerService.isLicensePresent();
        }
    }

    /**
     * Callbacks that describe each item; buttonItemText and getButtonIcon may receive null,
     * because updateText passes the selection even when there is none.
     */
    public static interface ItemViewDetails<C> {
        public String popupItemText(C item);

        public String buttonItemText(C item);

        public Icon getButtonIcon(C item);

        public Icon getItemIcon(C item);

        public boolean isProFeature(C item);

        public boolean getEnabled(C item);
    }

    /**
     * Called on every click of the button, before the popup is built or opened.
     */
    public static interface BeforePopupShowListener {
        public void call();
    }
}
