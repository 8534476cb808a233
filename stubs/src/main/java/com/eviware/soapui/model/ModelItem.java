// Stand-in for the functional-test platform's model item (no part holds the platform).
package com.eviware.soapui.model;

import com.eviware.soapui.model.settings.Settings;

import javax.swing.ImageIcon;
import java.beans.PropertyChangeListener;
import java.util.List;

public interface ModelItem {
    String NAME_PROPERTY = ModelItem.class.getName() + "@name";
    String DESCRIPTION_PROPERTY = ModelItem.class.getName() + "@description";
    String ICON_PROPERTY = ModelItem.class.getName() + "@icon";

    String getId();

    String getName();

    String getDescription();

    ImageIcon getIcon();

    Settings getSettings();

    ModelItem getParent();

    List<? extends ModelItem> getChildren();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
