/*
 * Wraps a Project and gives read access to its name, description, test suites and load test list,
 * and passes listener registration straight to the project. Load tests are found by a linear
 * search of getLoadUITestList that compares each item's id with the requested id. The one-argument
 * lookup logs a localized warning when nothing matches. hasLoadTestWithId uses the two-argument
 * form, so it never logs.
 */
package com.eviware.loadui.ui.view;

import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.MessageSupport;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectWrapper
{
   private static final MessageSupport messages = MessageSupport.getMessages( ProjectWrapper.class );
   Logger logger = LoggerFactory.getLogger( ProjectWrapper.class );
   private Project project;

   public ProjectWrapper( Project project )
   {
      this.project = project;
   }

   public List<LoadTestModelItem> getLoadTests()
   {
      return project.getLoadUITestList();
   }

   public String getProjectName()
   {
      return project.getName();
   }

   public LoadTestModelItem getLoadTestWithId( String id )
   {
      // Searches the project's current load test list; for example, with items whose ids are "a"
      // and "b", asking for "c" returns null and logs the warning with "c" as its argument.
      LoadTestModelItem modelItem = getLoadTestWithId( getLoadTests(), id );
      if( modelItem == null )
      {
         logger.warn( messages.get( "LoadUIProjectWrapper.LoadTestWarning" ), id );
      }
      return modelItem;
   }

   /**
    * Works on any collection, not just this project's list, and returns the first item in
    * iteration order whose id matches.
    */
   public LoadTestModelItem getLoadTestWithId( Collection<? extends LoadTestModelItem> loadTests, String id )
   {
      LoadTestModelItem item;

      for( Iterator<? extends LoadTestModelItem> it = loadTests.iterator(); it.hasNext(); )
      {
         item = it.next();
         // Items with a null id are skipped; when an item does have an id, id.toString() is
         // called, so the id argument must not be null.
         if( item.getId() != null && item.getId().equals( id.toString() ) )
         {
            return item;
         }
      }

      // Null when the collection is empty or no id matches.
      return null;
   }

   public String getDescription()
   {
      return project.getDescription();
   }

   /**
    * Always true or false, never null, because it compares the lookup result with null.
    */
   public Boolean hasLoadTestWithId( String testId )
   {
      return getLoadTestWithId( getLoadTests(), testId ) != null;
   }

   public List<? extends TestSuite> getTestSuiteList()
   {
      return project.getTestSuiteList();
   }

   public void addProjectListener( ProjectListener listener )
   {
      project.addProjectListener( listener );
   }

   public void removeProjectListener( ProjectListener listener )
   {
      project.removeProjectListener( listener );
   }
}
