// Stand-in for the functional-test platform's page of preferences listed under a group, e.g.
// "Integrations" (no part holds the platform).
package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;

public interface GroupedPreferences {
    String getGroup();

    String getTitle();

    SimpleForm getForm();

    void setFormValues(Settings settings);

    void getFormValues(Settings settings);

    void storeValues(StringToStringMap values, Settings settings);

    StringToStringMap getValues(Settings settings);
}
