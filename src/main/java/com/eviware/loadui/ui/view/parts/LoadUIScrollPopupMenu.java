/*
 * A popup menu that shows nine items at a time and scrolls through the rest with up and down arrow
 * buttons. Children are kept in this order: headers, a separator once there is a header, the up
 * arrow, the items, the down arrow, then a separator and footers. subMenus lists the items in
 * order, indexVisible is the first shown item and visibleItems is the size of the shown window;
 * scrolling hides the item leaving the window and shows the one entering it. Two timers call
 * scrollUp and scrollDown every 150 ms and are attached to the arrows through
 * ScrollingTimerMouseAdapter.
 */
package com.eviware.loadui.ui.view.parts;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.propertyexpansion.scrollmenu.ScrollableMenuContainer;
import com.eviware.soapui.support.propertyexpansion.scrollmenu.ScrollingTimerMouseAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.plaf.IconUIResource;


public class LoadUIScrollPopupMenu extends JPopupMenu implements
        ScrollableMenuContainer {
    protected final int scrollSpeed = 150;

    protected final int NAVIGATE_BUTTON_HEIGHT = 20;

    protected Timer timerUp;
    protected Timer timerDown;

    /**
     * Number of items in the shown window, counting up to nine as items are added.
     */
    protected int visibleItems;

    /**
     * Index in subMenus of the first shown item.
     */
    protected int indexVisible = 0;

    protected JButton upButton;
    protected JButton downButton;

    protected Vector<JMenuItem> subMenus = new Vector<JMenuItem>();

    protected double screenHeight = 40d;

    protected double menuHeight;

    /**
     * The header and footer counts shift the child indexes at which items and footers are
     * inserted.
     */
    protected int headerCount;

    protected int footerCount;

    protected final int SHOWED_ITEM_COUNT = 9;

    public LoadUIScrollPopupMenu(String name) {
        super(name);

        timerUp = new Timer(scrollSpeed, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                scrollUp();
            }
        });

        timerDown = new Timer(scrollSpeed, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                scrollDown();
            }
        });

        createButtons();
        hideButtons();
    }

    public JMenuItem add(JMenuItem menuItem) {
        // Inserts just before the down arrow: with no header the up arrow is child 0, so with two
        // items already there the third goes to child 3; one header adds the header and its
        // separator, which pushes every item two places further.
        add(menuItem, subMenus.size() + headerCount + 1 + (headerCount == 0 ? 0 : 1));

        subMenus.add(menuItem);
        screenHeight += menuItem.getPreferredSize().getHeight();
        // Items after the ninth start hidden and turn on the arrows; the up arrow is enabled only
        // if the window has already moved.
        if (subMenus.size() > 9) {
            menuItem.setVisible(false);
            downButton.setVisible(true);
            downButton.setEnabled(true);
            upButton.setVisible(true);
            upButton.setEnabled(indexVisible > 0);
        } else {
            visibleItems++;
        }
        return menuItem;
    }

    public Component add(Component comp) {
        // Routes menu items through the item logic above; other components, such as a separator or
        // a footer panel, go in as plain children at the end.
        if (comp instanceof JMenuItem)
            return this.add((JMenuItem) comp);

        return super.add(comp);
    }

    public void removeAll() {
        // The arrows are removed with everything else, so they are added back and all counters
        // restart at zero.
        super.removeAll();

        headerCount = 0;
        footerCount = 0;

        menuHeight = 0;
        indexVisible = 0;
        visibleItems = 0;
        subMenus.clear();
        add(upButton);
        upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(downButton);
        downButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    }

    private void scrollUp() {
        if (indexVisible == 0) {
            upButton.setEnabled(false);
            return;
        }

        // Example: from index 3 with nine shown, the index becomes 2, item 2 is shown and item 11
        // is hidden.
        indexVisible--;
        subMenus.get(indexVisible).setVisible(true);
        subMenus.get(indexVisible + visibleItems).setVisible(false);
        downButton.setEnabled(true);
        if (indexVisible == 0)
            upButton.setEnabled(false);
    }

    private void scrollDown() {
        // At the end of the list nothing moves and the down arrow is disabled.
        if (indexVisible + visibleItems == subMenus.size()) {
            downButton.setEnabled(false);
            return;
        } else if (indexVisible + visibleItems > subMenus.size()) {
            return;
        }
        try {
            // Example: 12 items at index 2 hide item 2 and show item 11; the index becomes 3, the
            // window reaches the end and the down arrow is disabled.
            subMenus.get(indexVisible).setVisible(false);
            subMenus.get(indexVisible + visibleItems).setVisible(true);
            upButton.setEnabled(true);

            indexVisible++;
            if (indexVisible + visibleItems == subMenus.size()) {
                downButton.setEnabled(false);
            }
        } catch (Exception eks) {
            eks.printStackTrace();
        }
    }

    public void scrollToItem(int targetItemIndex) {
        // With nine or fewer items everything is already shown.
        if (subMenus.size() > 9) {
            // Moves one step at a time until the target is the first shown item, and steps past
            // either end do nothing: for 12 items and target 10 from index 0, only three downward
            // steps take effect, leaving items 3 to 11 shown.
            int positionDiff = indexVisible - targetItemIndex;
            if (positionDiff > 0) {
                for (int i = 0; i < positionDiff; i++) {
                    scrollUp();
                }
            }
            if (positionDiff < 0) {
                for (int i = 0; i < positionDiff * -1; i++) {
                    scrollDown();
                }
            }
        }
    }

    private void createButtons() {

        upButton = new FillingParentButton(
                UISupport.createImageIcon("/pop-down-close.png"));
        upButton.setBorderPainted(false);

        upButton.setFocusPainted(false);
        upButton.setRolloverEnabled(true);
        upButton.addMouseListener(new ScrollingTimerMouseAdapter(timerUp));
        add(upButton);

        downButton = new FillingParentButton(
                UISupport.createImageIcon("/pop-down-open.png"));
        downButton.setBorderPainted(false);
        downButton.setFocusPainted(false);
        downButton.addMouseListener(new ScrollingTimerMouseAdapter(timerDown));
        // Placed after the up arrow and any items, at child 1 when the menu is empty.
        add(downButton, 1 + subMenus.size());
    }

    public void hideButtons() {
        upButton.setVisible(false);
        downButton.setVisible(false);
    }

    public JMenuItem addHeader(JMenuItem header) {
        // Headers go in order at the top; the first header also adds the separator right after it
        // at child 1, and later headers are inserted before that separator.
        add(header, headerCount);

        if (++headerCount == 1) {
            add(new JSeparator(), 1);
        }

        return header;
    }

    public JMenuItem addHeader(Action action) {
        return addHeader(new JMenuItem(action));
    }

    public JMenuItem addFooter(JMenuItem footer) {
        if (footerCount == 0) {
            // Goes right after the down arrow: with no header and n items, the down arrow is child
            // n + 1 and the separator is child n + 2.
            add(new JSeparator(), subMenus.size() + headerCount + 2
                    + (headerCount == 0 ? 0 : 1));
        }

        // Footers follow the separator in the order they are added.
        add(footer, subMenus.size() + headerCount + footerCount + 3
                + (headerCount == 0 ? 0 : 1));

        footerCount++;

        return footer;
    }

    public JMenuItem addFooter(Action action) {
        return addFooter(new JMenuItem(action));
    }

    private class FillingParentButton extends JButton {
        public FillingParentButton(Icon icon) {
            super(icon);
            // The disabled icon is a brightened, 70 percent gray copy of the icon; the icon must
            // be an ImageIcon for the cast.
            GrayFilter filter = new GrayFilter(true, 70);
            ImageProducer prod = new FilteredImageSource(((ImageIcon) getIcon()).getImage().getSource(), filter);
            Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);
            setDisabledIcon(new IconUIResource(new ImageIcon(grayImage)));
        }

        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        @Override
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        @Override
        public Dimension getPreferredSize() {
            // Spans the full width of the parent at a fixed height of 20, and the minimum and
            // maximum sizes match so that layouts keep that size.
            if (getParent() != null) {
                return new Dimension(getParent().getSize().width, NAVIGATE_BUTTON_HEIGHT);
            } else {
                return super.getPreferredSize();
            }
        }


    }

}
