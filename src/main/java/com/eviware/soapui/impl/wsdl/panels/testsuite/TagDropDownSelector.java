/*
 * Implements a button that opens an undecorated dialog holding a tags panel just below itself, and
 * closes the dialog on Escape or when it loses focus. A click first notifies the registered
 * listener and then shows and positions the dialog; closing hides it and notifies the listener
 * again, so the calls come as before-show and closed pairs. Tags and the listener are passed
 * through to the panel, whose update callback repacks the dialog. The public icon setters feed the
 * button UI's second icon, while the arrow icon is set on the button itself through the
 * superclass.
 */
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.swing.SelectorButtonUI;
import com.welvitro.ready.util.RoundedButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class TagDropDownSelector extends RoundedButton {

    private static final String DIALOG_NAME = "TagDropDownSelector";
    private static final String ENABLED_ARROW_ICON = "/arrow_enabled.svg";
    private static final String DISABLED_ARROW_ICON = "/arrow_disabled.svg";
    private static final int DIALOG_WIDTH = 220;
    private static final int DIALOG_MIN_HEIGHT = 50;
    private static final int DIALOG_MAX_HEIGHT = 200;
    private static final String COLLAPSED_ACCESSIBLE_NAME = "Assign tag combobox Collapsed";
    private static final String EXPANDED_ACCESSIBLE_NAME = "Assign tag combobox Expanded";

    /**
     * Built once in the constructor and reused for each opening until release disposes it.
     */
    private final JDialog dropDownDialog;
    /**
     * Assigned inside createDropDownDialog, so it is non-null once the constructor has run.
     */
    private TagsPanel tagsPanel;
    private TagSelectorListener tagSelectorListener;
    private final SelectorButtonUI buttonUI;

    public TagDropDownSelector() {
        buttonUI = new SelectorButtonUI();
        setUI(buttonUI);

        setHorizontalAlignment(SwingConstants.RIGHT);
        // super is used because this class routes setIcon and setDisabledIcon to the UI's second
        // icon, while the arrow must be the button's own icon.
        super.setIcon(SVGCollectionManager.getOrCreateImage(ENABLED_ARROW_ICON, SVGIconState.DEFAULT));
        super.setDisabledIcon(UISupport.createImageIcon(DISABLED_ARROW_ICON));
        setHorizontalTextPosition(LEFT);

        dropDownDialog = createDropDownDialog();

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                notifyBeforeShow();
                showDropDown();
            }
        });

        addFocusListener(new FocusAdapter() {
                             @Override
                             public void focusGained(FocusEvent e) {
                                 // Each time the button gains focus, screen readers get the
                                 // collapsed name; the dialog itself carries the expanded name.
                                 getAccessibleContext().setAccessibleName(COLLAPSED_ACCESSIBLE_NAME);
                                 getAccessibleContext().setAccessibleDescription("");
                             }
                         }
        );

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent componentEvent) {
                // Recomputes the gap between text and icon from the UI for the new size.
                setIconTextGap(buttonUI.getMaxIconTextGap(TagDropDownSelector.this));
            }
        });

        // hoverListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        addMouseListener(hoverListener);
    }

    private JDialog createDropDownDialog() {
        JDialog dialog = new JDialog();
        // Binding on the root pane for focus anywhere inside the dialog makes Escape close it from
        // any focused child.
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        dialog.getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideDropDown();
            }
        });
        dialog.getAccessibleContext().setAccessibleName(EXPANDED_ACCESSIBLE_NAME);
        dialog.getAccessibleContext().setAccessibleDescription("");
        dialog.setName(DIALOG_NAME);
        dialog.setUndecorated(true);
        dialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        dialog.setMinimumSize(new Dimension(DIALOG_WIDTH, DIALOG_MIN_HEIGHT));
        dialog.setMaximumSize(new Dimension(DIALOG_WIDTH, DIALOG_MAX_HEIGHT));
        dialog.getRootPane().setBorder(BorderFactory.createLineBorder(Color.black));
        // update reads dropDownDialog when it is called, not now, so it relies on the panel
        // calling it only after the constructor has assigned that field.
        tagsPanel = new TagsPanel(new TagsSelectorContainer() {
            @Override
            public void update() {
                dropDownDialog.pack();
            }
        });

        dialog.getContentPane().add(tagsPanel);
        // A click outside the dialog takes its focus away, which closes it and fires the closed
        // notification.
        dialog.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                //do nothing.
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                hideDropDown();
            }
        });

        dialog.pack();

        return dialog;
    }

    private void showDropDown() {
        tagsPanel.setVisible(true);
        // Placement uses the dialog width from its previous pack; the final pack then resizes the
        // dialog to the current tags.
        dropDownDialog.setVisible(true);
        positionDropDown();
        dropDownDialog.pack();
    }

    private void hideDropDown() {
        dropDownDialog.setVisible(false);
        tagsPanel.setVisible(false);
        notifyClosed();
    }

    private void positionDropDown() {
        // Lines up the right edges of the dialog and the button; if that puts the dialog at or
        // left of screen x 0, it is left-aligned with the button instead. Example: a button at x
        // 100 and 80 wide with a 220-wide dialog gives 100 + 80 - 220 = -40, so x becomes 100.
        int x = (int) this.getLocationOnScreen().getX() + this.getWidth() - dropDownDialog.getWidth();
        if (x <= 0) {
            x = (int) this.getLocationOnScreen().getX();
        }

        // The dialog's top sits at the button's bottom edge.
        int y = (int) this.getLocationOnScreen().getY() + this.getHeight();

        dropDownDialog.setLocation(x, y);
        dropDownDialog.toFront();
    }

    private void notifyBeforeShow() {
        if (tagSelectorListener != null) {
            tagSelectorListener.beforeTagSelectorShow();
        }
    }

    private void notifyClosed() {
        if (tagSelectorListener != null) {
            tagSelectorListener.tagSelectorClosed();
        }
    }

    /**
     * Callbacks for the dropdown's lifecycle and for tag edits; tagSelected and tagRemoved report
     * their outcome through the given consumer as a TagUpdateResult.
     */
    public interface TagSelectorListener {
        void beforeTagSelectorShow();

        void tagSelectorClosed();

        void tagSelected(String tag, Consumer<TagUpdateResult> operationListener);

        void tagRemoved(String tag, Consumer<TagUpdateResult> operationListener);
    }

    public void setTags(Set<String> tags, Set<String> editableTags) {
        tagsPanel.setTags(tags, editableTags);
    }

    public void clearTags() {
        // Passes null sets to the panel to empty it.
        tagsPanel.setTags(null, null);
    }

    public void setTagSelectorListener(TagSelectorListener listener) {
        this.tagSelectorListener = listener;
        // The panel gets the same listener so tag edits reach it directly.
        this.tagsPanel.setTagSelectorListener(listener);
    }

    /**
     * Clears the listener from this button and from the tags panel.
     */
    public void removeTagSelectorListener() {
        this.tagSelectorListener = null;
        this.tagsPanel.setTagSelectorListener(null);
    }

    @Override
    public void setIcon(Icon icon) {
        // Stored as the UI's second icon rather than the button's icon, which holds the arrow.
        this.buttonUI.setSecondIcon(icon);
    }

    @Override
    public void setDisabledIcon(Icon icon) {
        this.buttonUI.setSecondDisabledIcon(icon);
    }

    @Override
    public void setRolloverIcon(Icon icon) {
        this.buttonUI.setSecondHoveredIcon(icon);
    }

    private final MouseListener hoverListener = new MouseAdapter() {

        @Override
        public void mouseEntered(MouseEvent evt) {
            TagDropDownSelector.this.buttonUI.setHovered(true);
        }

        @Override
        public void mouseExited(MouseEvent evt) {
            TagDropDownSelector.this.buttonUI.setHovered(false);
        }
    };

    public void release() {
        // Disposes the dialog's native window resources.
        dropDownDialog.dispose();
    }

    /**
     * Immutable outcome of a tag edit: whether it succeeded and which tag name it concerns.
     */
    public static class TagUpdateResult {
        private final boolean successful;
        private final String tagName;

        public TagUpdateResult(boolean successful, String tagName) {
            this.successful = successful;
            this.tagName = tagName;
        }

        public boolean wasSuccessful() {
            return successful;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
