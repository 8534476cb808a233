// Stand-in for the functional-test platform's titled table of an item's properties, shown as an
// overview panel (no part holds the platform).
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JPropertiesTable<T> extends JPanel {
    private String title;

    public JPropertiesTable(String title) {
        super(new BorderLayout());
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setBorder(title == null ? null : BorderFactory.createTitledBorder(title));
    }
}
