/*
 * Command for changing one property of a LoadProfile tied to a scene item. It carries the profile
 * object itself, the scene item identifier, the property name and the new value.
 */
package com.eviware.loadui.api.events.command.profile;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadProfile;

public class ProfilePropertyUpdateCommand implements LoadUICommand {
    private final LoadProfile profile;
    private final String propertyName;
    /**
     * Typed as Object, so the receiver has to cast it to the property's real type, and a wrong
     * type surfaces only at that cast.
     */
    private final Object newValue;
    private final String sceneItemId;

    public ProfilePropertyUpdateCommand(LoadProfile profile, String sceneItemId, String propertyName, Object newValue){
        this.profile = profile;
        this.sceneItemId = sceneItemId;
        this.propertyName = propertyName;
        this.newValue = newValue;

    }
    public LoadProfile getProfile(){
        return profile;
    }
    public String getPropertyName(){
        return propertyName;
    }
    public Object getNewValue(){ return newValue; };
    public String getSceneItemId(){ return sceneItemId; }

}
