/*
 * Provides a tag picker that shows checkable items in a drop-down list topped by an options panel
 * with two radio choices, and shows an info popup instead when there are no items. When the popup
 * is requested, the model size decides between the check list and the info popup that the subclass
 * builds; an empty model also gets a placeholder entry so the closed box still shows text. The
 * displayed text joins the checked items with commas, and each radio button reports its choice to
 * this object as an action command.
 */
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import org.japura.gui.AbstractComboBox;
import org.japura.gui.CheckComboBox;
import org.japura.gui.renderer.CheckListRenderer;

/**
 * A check combo box for tags, with an options panel above the check list.
 */
public abstract class AbstractTagComboBox extends CheckComboBox implements ActionListener {
    private static final MessageSupport messages = MessageSupport.getMessages(AbstractTagComboBox.class);

    private static final String selectContainingText = "Select test cases containing";
    private static final String optionsTitle = "Test case selection options";


    /**
     * Created on the first request to show it while the model is empty, then reused for later
     * requests.
     */
    private AbstractComboBox.Popup infoPopup;

    /**
     * Cached by createOptionsPanel, so each popup built by getPopupComponent reuses one panel and
     * keeps its radio selection.
     */
    private JPanel optionsPanel;

    public AbstractTagComboBox() {
        super();
        setRenderer(new TagCheckListRenderer());
        // With nothing checked the box reads "All"; the empty texts for ALL and MULTIPLE are
        // replaced by the joined list in getTextFor whenever items are checked.
        this.setTextFor(CheckComboBox.NONE, "All");
        this.setTextFor(CheckComboBox.ALL, "");
        this.setTextFor(CheckComboBox.MULTIPLE, "");
    }


    @Override
    public void setPopupVisible(boolean v) {
        // An empty model has no rows to check, so the info popup is used instead; hiding takes the
        // same branch.
        if (getModel().getSize() > 0) {
            super.setPopupVisible(v);
        } else {
            setInfoPopupVisible(v);
        }
    }

    private void setInfoPopupVisible(boolean v) {
        if (v) {
            if (infoPopup == null) {
                infoPopup = createInfoPopup();
            }
            // Anchored at the box's left edge, just under its bottom.
            infoPopup.show(this, 0, getHeight());
        } else {
            if (infoPopup != null) {
                infoPopup.setVisible(false);
            }
        }
    }

    protected abstract AbstractComboBox.Popup createInfoPopup();

    protected JLabel createInfoLabel() {
        JLabel label = new JLabel();
        label.setForeground(GlobalStyles.getSubtleInformationColor());
        return label;
    }

    /**
     * Adds a placeholder item when the model is empty.
     */
    @Override
    protected void updateComboBox() {
        super.updateComboBox();
        if (getModel().getSize() == 0) {
            // The placeholder uses the NONE text, "All" by default, so the closed box is not blank
            // when there are no tags.
            getComboBox().addItem(getTextFor(CheckState.NONE));
        }
    }

    @Override
    public String getTextFor(CheckState state) {
        // For ALL or MULTIPLE with checked items, the text is the checked items joined in model
        // order: "smoke" and "slow" give "smoke, slow". Items are cast to String, so the model
        // must hold strings. With nothing checked, the superclass text is used.
        if (state != null && (state == CheckState.MULTIPLE || state == CheckState.ALL)) {
            List checkeds = getModel().getCheckeds();
            if (checkeds.size() > 0) {
                String txt = (String) checkeds.get(0);
                for (int i = 1; i < checkeds.size(); i++) {
                    txt += ", " + checkeds.get(i);
                }
                return txt;
            }
        }

        return super.getTextFor(state);
    }

    @Override
    protected JComponent getPopupComponent() {
        JPanel panel = new JPanel(new BorderLayout());

        JComponent component = super.getPopupComponent();
        component.setFocusable(true);
        panel.add(component, BorderLayout.CENTER);

        JPanel options = createOptionsPanel();
        // Draws a black line on the top and both sides but not the bottom, so the frame meets the
        // list below, and adds 3 pixels of padding; the border is set on every call even though
        // the panel is cached.
        options.setBorder(new CompoundBorder(new MatteBorder(1, 1, 0, 1, Color.BLACK), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        panel.add(options, BorderLayout.NORTH);

        return panel;
    }

    private JPanel createOptionsPanel() {
        if (optionsPanel != null) {
            return optionsPanel;
        }
        optionsPanel = new JPanel() {
            @Override
            public AccessibleContext getAccessibleContext() {
                // The accessible context is built once and reports the panel as a combo box to
                // assistive technology.
                if (accessibleContext == null) {
                    accessibleContext = new ComboBoxPanel();
                }
                return accessibleContext;
            }

            class ComboBoxPanel extends JPanel.AccessibleJPanel {
                ComboBoxPanel() {
                    super();
                }

                public AccessibleRole getAccessibleRole() {
                    return AccessibleRole.COMBO_BOX;
                }
            }
        };


        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

        JLabel infoField = new JLabel(getOptionsInfoText());
        infoField.setAlignmentX(Component.LEFT_ALIGNMENT);
        optionsPanel.add(infoField);

        JRadioButton allOption = new JRadioButton(messages.get("AbstractTagComboBox.Tags.OptionsPanel.ButtonAll"));
        allOption.setMnemonic(KeyEvent.VK_A);
        // The action command is "true" for the all option and "false" for the any option, so the
        // listener can read it as a boolean; all starts selected.
        allOption.setActionCommand(Boolean.toString(true));
        allOption.addActionListener(this);
        allOption.setSelected(true);
        allOption.getAccessibleContext().setAccessibleName(selectContainingText + " " + messages.get("AbstractTagComboBox.Tags.OptionsPanel.ButtonAll"));
        allOption.setAlignmentX(Component.LEFT_ALIGNMENT);

        JRadioButton anyOption = new JRadioButton(messages.get("AbstractTagComboBox.Tags.OptionsPanel.ButtonAny"));
        anyOption.setActionCommand(Boolean.toString(false));
        anyOption.setMnemonic(KeyEvent.VK_O);
        anyOption.addActionListener(this);
        anyOption.setAlignmentX(Component.LEFT_ALIGNMENT);
        anyOption.getAccessibleContext().setAccessibleName(selectContainingText + " " + messages.get("AbstractTagComboBox.Tags.OptionsPanel.ButtonAny"));

        // The group keeps the two options mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(allOption);
        group.add(anyOption);
        optionsPanel.getAccessibleContext().setAccessibleName(optionsTitle);
        optionsPanel.add(allOption);
        optionsPanel.add(anyOption);

        return optionsPanel;
    }


    protected abstract String getOptionsInfoText();

    private class TagCheckListRenderer extends CheckListRenderer {

        public TagCheckListRenderer() {
            super();
            // Sets the colors inherited from CheckListRenderer; a selected row gets black text on
            // the style's selected color.
            background = GlobalStyles.getDefaultPanelBackgroundColor();
            selectionForeground = Color.BLACK;
            selectionBackground = GlobalStyles.getDefaultSelectedColor();

            setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }
    }
}
