/*
 * Delivers a whole replacement LoadProfile for a scene item within a project item, whereas
 * ProfilePropertyUpdateCommand changes a single property. The profile is stored and returned as
 * the same reference.
 */
package com.eviware.loadui.api.events.command.profile;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadProfile;

public class ProfileUpdateCommand implements LoadUICommand {
    private final LoadProfile newProfile;
    private final String projectItemId;
    private final String sceneItemId;

    public ProfileUpdateCommand(String projectItemId, String sceneItemId, LoadProfile newProfile){
        this.projectItemId = projectItemId;
        this.sceneItemId = sceneItemId;
        this.newProfile = newProfile;
    }
    public LoadProfile getNewProfile(){
        return newProfile;
    }
    public String getProjectItemId(){return projectItemId;}
    public String getSceneItemId(){return sceneItemId;}
}
