/*
 * A callback that receives a changed setting together with its old and new values.
 */
package com.welvitro.ready.db.model;

public interface SettingHolderListener {
    void settingsChanged(Setting beanSetting, String oldValue, String newValue);

}
