// Stand-in for the functional-test platform's base model item over a config element (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.UISupport;

import javax.swing.ImageIcon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class AbstractWsdlModelItem<T extends ModelItemConfig> implements ModelItem, Releasable {
    private T config;
    private final ModelItem parent;
    private final String iconPath;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected AbstractWsdlModelItem(T config, ModelItem parent, String iconPath) {
        this.config = config;
        this.parent = parent;
        this.iconPath = iconPath;
        if (config != null && config.getId() == null) {
            config.setId(UUID.randomUUID().toString());
        }
    }

    public T getConfig() {
        return config;
    }

    protected void setConfig(T config) {
        this.config = config;
    }

    public String getId() {
        return config.getId();
    }

    public String getName() {
        return config.getName();
    }

    public void setName(String name) {
        String old = getName();
        config.setName(name);
        notifyPropertyChanged(NAME_PROPERTY, old, name);
    }

    public String getDescription() {
        return config.getDescription();
    }

    public void setDescription(String description) {
        String old = getDescription();
        config.setDescription(description);
        notifyPropertyChanged(DESCRIPTION_PROPERTY, old, description);
    }

    public ImageIcon getIcon() {
        return UISupport.createImageIcon(iconPath);
    }

    public Settings getSettings() {
        return SoapUI.getSettings();
    }

    public ModelItem getParent() {
        return parent;
    }

    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    protected void notifyPropertyChanged(String name, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public void release() {
        for (PropertyChangeListener listener : propertyChangeSupport.getPropertyChangeListeners()) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
