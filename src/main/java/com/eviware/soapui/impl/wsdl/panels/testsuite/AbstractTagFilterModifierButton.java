/*
 * Shows a button whose click opens a popup menu with two radio items, show and hide, and turns the
 * chosen item into a boolean passed to the subclass's setFilterModifier(boolean). The button text
 * follows the choice with a colon appended, and show is the starting state.
 */
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.util.RoundedButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public abstract class AbstractTagFilterModifierButton extends RoundedButton {
    private static final MessageSupport messages = MessageSupport.getMessages(AbstractTagFilterModifierButton.class);


    private static final String showText = messages.get("AbstractTagFilterModifierButton.Tags.Show");
    private static final String hideText = messages.get("AbstractTagFilterModifierButton.Tags.Hide");

    private final JPopupMenu popupMenu;

    public AbstractTagFilterModifierButton() {
        super();
        setIcon(UISupport.createImageIcon("/pop-down-open.png"));
        setHorizontalTextPosition(LEFT);

        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The menu items set no action command, so Swing reports each item's text, and
                // that text is what setFilterModifier(String) compares.
                setFilterModifier(e.getActionCommand());
            }
        };

        popupMenu = new JPopupMenu();

        ButtonGroup buttonGroup = new ButtonGroup();

        JRadioButtonMenuItem showButton = new JRadioButtonMenuItem(showText);
        showButton.addActionListener(actionListener);
        buttonGroup.add(showButton);
        popupMenu.add(showButton);

        JRadioButtonMenuItem hideButton = new JRadioButtonMenuItem(hideText);
        hideButton.addActionListener(actionListener);
        buttonGroup.add(hideButton);
        popupMenu.add(hideButton);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the menu at the button's left edge, directly below it.
                popupMenu.show(AbstractTagFilterModifierButton.this, 0, AbstractTagFilterModifierButton.this.getBounds().height);
            }
        });
        UISupport.setFocusLineBorder(this);

        setText(showText);
        // This abstract call runs before any subclass constructor body, so an override cannot rely
        // on the subclass's own fields being set yet.
        setFilterModifier(true);
        showButton.setSelected(true);

    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // A new context is built on every call, and its getAccessibleName override returns the
        // show and hide texts joined by a slash, whatever name is set here.
        AccessibleContext accessibleContext = new AccessibleComboButton();
        accessibleContext.setAccessibleName(showText);
        return accessibleContext;
    }

    private class AccessibleComboButton extends AbstractButton.AccessibleAbstractButton {
        String showHideName = showText + "/" + hideText;

        public String getAccessibleName() {
            return showHideName;
        }

        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.COMBO_BOX;
        }
    }

    public void setFilterModifier(String actionCommand) {
        // Only an exact match with the show text selects show; any other command, including the
        // hide text, selects hide. A null command throws NullPointerException.
        if (actionCommand.equals(showText)) {
            this.setText(showText);
            setFilterModifier(true);
        } else {
            this.setText(hideText);
            setFilterModifier(false);
        }
    }

    protected abstract void setFilterModifier(boolean value);


    @Override
    public void setText(String text) {
        // Every text set on this button gets a trailing colon, so choosing show displays the show
        // text followed by ":".
        super.setText(text + ":");
    }
}
