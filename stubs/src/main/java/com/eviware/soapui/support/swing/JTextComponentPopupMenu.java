// Stand-in for the functional-test platform's text popup menu, for the
// quick-create wizards: cut, copy, paste and select all on a text component.
package com.eviware.soapui.support.swing;

import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class JTextComponentPopupMenu {
    public static void add(JTextComponent textComponent) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(textComponent.getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
        menu.add(textComponent.getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
        menu.add(textComponent.getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
        menu.add(textComponent.getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
        textComponent.setComponentPopupMenu(menu);
    }
}
