package com.eviware.soapui.actions.ai;

import com.eviware.soapui.actions.GroupedPreferences;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.settings.SettingsListener;
import com.eviware.soapui.support.components.ListStyleForm;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;

/**
 * Preferences page for the AI integration flag, listed under Integrations. The flag is stored as a
 * string under ENABLE_AI_INTEGRATION and read back as a boolean that defaults to false.
 */
public class SmartbearAIPrefs implements GroupedPreferences {
    private static final String ENABLE_AI_LABEL = "Enable AI integration";
    private static final String ENABLE_AI_DESCRIPTION = "Enable SmartBear AI integration";
    private static final String ENABLE_AI_SETTING_NAME = "EnableAIIntegration";
    /**
     * Settings key, e.g. "SmartbearAIPrefs@EnableAIIntegration".
     */
    public static final String ENABLE_AI_INTEGRATION = SmartbearAIPrefs.class.getSimpleName() + "@" + ENABLE_AI_SETTING_NAME;
    private static final String TITLE = "SmartBear AI";
    private ListStyleForm form;
    private SettingsListener aiSettingsListener;
    private Settings listenedSettings;

    /**
     * Gets the group under which this preference will be included.
     *
     * @return The name of the group.
     */
    @Override
    public String getGroup() {
        return "Integrations";
    }

    /**
     * Gets a form representing the preference fields.
     *
     * @return A {@link SimpleForm} representing the preference fields.
     */
    @Override
    public SimpleForm getForm() {
        // Built once and reused. The checkbox starts from the stored setting.
        if (form == null) {
            form = new ListStyleForm();
            form.addSpace();
            form.appendCheckBox(ENABLE_AI_LABEL, ENABLE_AI_DESCRIPTION, ApplicationEnvironment.getSettings().getBoolean(ENABLE_AI_INTEGRATION, false));
        }
        return form;
    }

    /**
     * Sets the values in the preference form based on the provided settings.
     *
     * @param settings The settings to use when setting the form values.
     */
    @Override
    public void setFormValues(Settings settings) {
        getForm().setValues(getValues(settings));
    }

    /**
     * Gets the values from the preference form and stores them in the provided settings.
     * <p>
     * This method listens for changes in the settings and posts an {@link AIEnabledChangeStateNotification}
     * to the event bus when a setting changes.
     *
     * @param settings The settings where the values will be stored.
     */
    @Override
    public void getFormValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        // Reads form directly, so getForm() must have run before this.
        form.getValues(values);
        // Registered before storeValues, so the store below already raises the notification. Each
        // call replaces the listener added by the previous call.
        if (aiSettingsListener != null) {
            listenedSettings.removeSettingsListener(aiSettingsListener);
        }
        listenedSettings = settings;
        settings.addSettingsListener(aiSettingsListener = new SettingsListener() {
            /**
             * Handles changes in the settings.
             * <p>
             * Posts an {@link AIEnabledChangeStateNotification} with the new AI integration state.
             *
             * @param s The name of the setting that changed.
             * @param s1 The new value of the setting.
             * @param s2 The previous value of the setting.
             */
            @Override
            public void settingChanged(String s, String s1, String s2) {
                // Fires for any setting changed on these settings; only this key is handled. The new
                // value is parsed as a boolean, so anything but "true" (ignoring case) posts
                // false.
                if (ENABLE_AI_INTEGRATION.equals(s)) {
                    EventBus.getEventBus().post(new AIEnabledChangeStateNotification(Boolean.parseBoolean(s1)));
                }
            }

            /**
             * Handles the reload of settings.
             * <p>
             * This method is currently empty as no action is needed on settings reload.
             */
            @Override
            public void settingsReloaded() {
                // No action needed on settings reload.
            }
        });
        storeValues(values, settings);
    }

    /**
     * Stores the values from the provided map into the settings.
     *
     * @param values A map of values to be stored in the settings.
     * @param settings The settings where the values will be stored.
     */
    @Override
    public void storeValues(StringToStringMap values, Settings settings) {
        // The checkbox value is keyed by its label text, so renaming ENABLE_AI_LABEL changes this
        // lookup too.
        settings.setString(ENABLE_AI_INTEGRATION, values.get(ENABLE_AI_LABEL));
    }

    /**
     * Retrieves the values from the provided settings and returns them as a map.
     *
     * @param settings The settings from which the values will be retrieved.
     * @return A map containing the values from the settings.
     */
    @Override
    public StringToStringMap getValues(Settings settings) {
        StringToStringMap values = new StringToStringMap();
        // Written under the label key to match what storeValues reads.
        values.put(ENABLE_AI_LABEL, String.valueOf(settings.getBoolean(ENABLE_AI_INTEGRATION, false)));
        return values;
    }

    /**
     * Gets the title of the preference.
     *
     * @return The title of the preference.
     */
    @Override
    public String getTitle() {
        return TITLE;
    }

}
