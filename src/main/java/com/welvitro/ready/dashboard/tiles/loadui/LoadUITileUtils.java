/*
 * Static helpers shared by the load test tiles: selecting combo box items by id, rebuilding the
 * project filter from the repository, finding open projects and load tests by id, and reloading a
 * caller's list of LoadUITestRun objects. Repository queries are scoped to the current workspace
 * identity, except for the emptiness check. A static flag records whether any run history exists;
 * checkEmptyLoadUIHistory sets it either way, and updateProjectFilter can only clear it.
 */
package com.welvitro.ready.dashboard.tiles.loadui;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItem;
import com.welvitro.ready.dashboard.tiles.components.ComboBoxItemList;
import com.welvitro.ready.db.model.dashboard.LoadUIProjectInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultsEntry;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;

import java.util.Date;
import java.util.List;

import javafx.scene.control.ComboBox;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;

public class LoadUITileUtils {
    private static final MessageSupport messages = MessageSupport.getMessages( LoadUIHistoryTile.class );
    /**
     * Used as both the id and the label of the catch-all entry that updateProjectFilter puts
     * first.
     */
    public static final String ALL_PROJECTS = messages.get( "LoadUITileUtils.Filter.AllProjects" );

    /**
     * Process-wide and unsynchronized; read through isEmptyWorkspace().
     */
    private static boolean isEmptyWorkspace = false;

    @Nullable
    public static String getSelectedComboBoxItemId( ComboBox<ComboBoxItem> comboBox ) {
        ComboBoxItem selectedItem = comboBox.getSelectionModel().getSelectedItem();

        if( selectedItem != null ) {
            return selectedItem.getId();
        }

        return null;
    }

    /**
     * Looks up the item's position by id; a missing id (-1) or a null id selects index 0. For
     * example, id "p2" in items [All, p1, p2] selects index 2.
     */
    public static void setSelectedComboBoxItem( ComboBox<ComboBoxItem> comboBox, @Nullable String itemId ) {
        if( itemId != null ) {
            ComboBoxItemList items = new ComboBoxItemList( comboBox.getItems() );
            int itemIndex = items.indexOf( itemId );

            if( itemIndex > -1 ) {
                comboBox.getSelectionModel().select( itemIndex );
            }
            else {
                comboBox.getSelectionModel().select( 0 );
            }
        }
        else {
            comboBox.getSelectionModel().select( 0 );
        }
    }

    /**
     * Queries projects with runs without a workspace or date restriction and marks the workspace
     * empty when none come back. Any exception is also treated as empty.
     */
    public static void checkEmptyLoadUIHistory( LoadUITestRunResultsRepository loadUITestRunResultsRepository ) {
        try {
            isEmptyWorkspace = CollectionUtils.isEmpty(
                    loadUITestRunResultsRepository.findProjectsWithRuns( null, null, null ) );
        }
        catch( Exception e ) {
            e.printStackTrace();
            isEmptyWorkspace = true;
        }
    }

    public static void updateProjectFilter( ComboBox<ComboBoxItem> projectComboBox,
            LoadUITestRunResultsRepository loadUITestRunResultsRepository, Date startDate, Date endDate,
            boolean needAllProjects ) {
        // The current selection is captured before clearing, because clearing the items loses it.
        ComboBoxItem selectedProjectItem = projectComboBox.getSelectionModel().getSelectedItem();

        projectComboBox.getItems().clear();

        if( needAllProjects ) {
            projectComboBox.getItems().add( new ComboBoxItem( ALL_PROJECTS, ALL_PROJECTS ) );
            projectComboBox.getStyleClass().add( "clickable-object" );
        }

        List<LoadUIProjectInfoEntry> projects = loadUITestRunResultsRepository.findProjectsWithRuns(
                ApplicationEnvironment.getWorkspace().getIdentity(), startDate, endDate );

        // Finding projects clears the empty flag, but an empty result leaves the flag as it was.
        if( CollectionUtils.isNotEmpty( projects ) ) {
            isEmptyWorkspace = false;
        }

        for( LoadUIProjectInfoEntry projectEntry : projects ) {
            WsdlProject project;

            project = LoadUITileUtils.findProject( projectEntry.getProjectId() );

            // A project open in the workspace is labeled with its current name; otherwise the name
            // stored with the runs is used, keeping its id either way.
            if( project != null ) {
                projectComboBox.getItems().add( new ComboBoxItem( projectEntry.getProjectId(), project.getName() ) );
            }
            else {
                projectComboBox.getItems()
                        .add( new ComboBoxItem( projectEntry.getProjectId(), projectEntry.getProjectName() ) );
            }
        }

        // With no earlier selection, nothing is selected here.
        if( selectedProjectItem != null ) {
            // Re-adds the earlier item when no entries remain, so the earlier selection survives a
            // date range with no runs.
            if( projectComboBox.getItems().size() == 0 ) {
                projectComboBox.getItems().add( selectedProjectItem );
            }

            ComboBoxItemList projectItems = new ComboBoxItemList( projectComboBox.getItems() );
            int projectIndex = projectItems.indexOf( selectedProjectItem.getId() );

            if( projectIndex > -1 ) {
                projectComboBox.getSelectionModel().select( projectIndex );
            }
            else {
                // A previously selected project that is no longer listed falls back to the first
                // entry, which is the catch-all entry when needAllProjects is true.
                projectComboBox.getSelectionModel().select( 0 );
            }
        }
    }

    /**
     * Linear scan of the workspace's projects by id, cast to WsdlProject. Returns null when no
     * open project matches, including when projectId is null.
     */
    public static WsdlProject findProject( String projectId ) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();
        for( Project project : workspace.getProjectList() ) {
            if( project.getId().equals( projectId ) ) {
                return ( WsdlProject )project;
            }
        }
        return null;
    }

    /**
     * Returns null both when the project is not open and when no load test in it has the given id.
     */
    public static LoadTestModelItem findLoadTest( String projectId, String loadUITestId ) {
        WsdlProject project = findProject( projectId );
        if( project == null ) {
            return null;
        }
        for( LoadTestModelItem loaduITest : project.getLoadUITestList() ) {
            if( loaduITest.getId().equals( loadUITestId ) ) {
                return loaduITest;
            }
        }
        return null;
    }

    /**
     * Delegates with a null load test id.
     */
    public static void updateLoadUITestRuns( String projectId, Date startDate, Date endDate, boolean onlyLatest,
            List<LoadUITestRun> loadUITestRuns, LoadUITestRunResultsRepository loadUITestRunResultsRepository,
            String tileType ) {
        updateLoadUITestRuns( projectId, null, startDate, endDate, onlyLatest, loadUITestRuns,
                loadUITestRunResultsRepository, tileType );
    }

    public static void updateLoadUITestRuns( String projectId, @Nullable String loaduITestId, Date startDate,
            Date endDate, boolean onlyLatest, List<LoadUITestRun> loadUITestRuns,
            LoadUITestRunResultsRepository loadUITestRunResultsRepository, String tileType ) {
        // Fetches the runs for the current workspace, project, optional load test and date range;
        // onlyLatest is passed through to the repository.
        List<LoadUITestRunResultsEntry> runResultsEntries = loadUITestRunResultsRepository.findRuns(
                ApplicationEnvironment.getWorkspace().getIdentity(), projectId, loaduITestId, startDate, endDate,
                onlyLatest );

        // The caller's list is cleared and refilled in place, so any view bound to it sees the new
        // rows. Each entry becomes one LoadUITestRun in repository order, which resolves its
        // project and load test as it is built.
        loadUITestRuns.clear();

        for( LoadUITestRunResultsEntry runResultsEntry : runResultsEntries ) {
            loadUITestRuns.add( new LoadUITestRun( runResultsEntry, tileType ) );
        }
    }

    public static boolean isEmptyWorkspace() {
        return isEmptyWorkspace;
    }
}
