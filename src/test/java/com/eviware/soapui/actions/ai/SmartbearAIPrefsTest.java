package com.eviware.soapui.actions.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.settings.SettingsImpl;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.types.StringToStringMap;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.util.ArrayList;
import java.util.List;

import net.engio.mbassy.listener.Handler;

import org.junit.Test;

public class SmartbearAIPrefsTest {
    private final List<Boolean> states = new ArrayList<>();

    @Handler
    public void onChange(AIEnabledChangeStateNotification notification) {
        states.add(notification.isAiEnabled());
    }

    @Test
    public void enablingTheIntegrationIsStoredAndAnnounced() {
        SettingsImpl settings = new SettingsImpl();
        SmartbearAIPrefs prefs = new SmartbearAIPrefs();
        StringToStringMap values = new StringToStringMap();
        values.put("Enable AI integration", "true");
        prefs.getForm().setValues(values);

        ReadyApiCoreModule.getEventBus().register(this);
        try {
            prefs.getFormValues(settings);
        } finally {
            ReadyApiCoreModule.getEventBus().unregister(this);
        }
        assertTrue(settings.getBoolean(SmartbearAIPrefs.ENABLE_AI_INTEGRATION, false));
        assertEquals(List.of(true), states);
    }

    @Test
    public void aSecondSaveOrAnotherSettingAnnouncesOnlyTheNewState() {
        SettingsImpl settings = new SettingsImpl();
        SmartbearAIPrefs prefs = new SmartbearAIPrefs();
        StringToStringMap values = new StringToStringMap();

        ReadyApiCoreModule.getEventBus().register(this);
        try {
            values.put("Enable AI integration", "true");
            prefs.getForm().setValues(values);
            prefs.getFormValues(settings);
            values.put("Enable AI integration", "false");
            prefs.getForm().setValues(values);
            prefs.getFormValues(settings);
            settings.setString(UISettings.SHOW_DESCRIPTIONS, "true");
        } finally {
            ReadyApiCoreModule.getEventBus().unregister(this);
        }
        assertEquals(List.of(true, false), states);
    }
}
