/*
 * Declares a handle to a project that can be labeled, deleted, given attributes and fire events,
 * and that exposes its id, file and project item.
 */
package com.eviware.loadui.api.model;

import com.eviware.loadui.api.events.EventFirer;
import com.eviware.loadui.api.traits.Deletable;
import com.eviware.loadui.api.traits.Labeled;

import java.io.File;

public interface ProjectRef extends EventFirer, AttributeHolder, Labeled.Mutable, Deletable
{
   /**
    * Event names append a suffix to this interface's full name, giving
    * com.eviware.loadui.api.model.ProjectRef@loaded here.
    */
   String LOADED = ProjectRef.class.getName() + "@loaded";
   String UNLOADED = ProjectRef.class.getName() + "@unloaded";

   String getProjectId();

   File getProjectFile();

   ProjectItem getProject();

   void delete( boolean deleteFile );
}
