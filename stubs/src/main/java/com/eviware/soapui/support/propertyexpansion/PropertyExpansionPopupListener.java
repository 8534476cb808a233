// Stand-in for the functional-test platform's popup that inserts property expansions into a script
// editor (no part holds the platform): one entry a property of the model item.
package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.support.components.GroovyEditorComponent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

public class PropertyExpansionPopupListener {
    public static void enable(GroovyEditorComponent groovyEditor, ModelItem modelItem) {
        JTextArea editor = groovyEditor.getEditor();
        JPopupMenu popup = editor.getComponentPopupMenu() == null ? new JPopupMenu() : editor.getComponentPopupMenu();
        JMenu menu = new JMenu("Get Data");
        if (modelItem instanceof TestPropertyHolder) {
            for (String name : ((TestPropertyHolder) modelItem).getPropertyNames()) {
                JMenuItem item = new JMenuItem(name);
                item.addActionListener(e -> editor.replaceSelection("${" + name + "}"));
                menu.add(item);
            }
        }
        popup.add(menu);
        editor.setComponentPopupMenu(popup);
    }
}
