/*
 * Holds the display state of one virtual service tile row: name, location, port and run time as
 * JavaFX string properties, plus a status enum whose changes go out through a
 * PropertyChangeSupport under a single property key. A derived statusNewStyle string is kept in
 * step by two listeners, one on run time and one on status events. For a virt whose location
 * differs from the project name, setStatus holds a waiting status for a fixed time and ignores
 * updates meanwhile. While a start is pending, getRunTime shows waiting text instead of the stored
 * time.
 */
package com.welvitro.ready.dashboard.tiles.servicev;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.ready.virt.VirtSummaryInfo;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.jgoodies.binding.beans.ExtendedPropertyChangeSupport;

import java.beans.PropertyChangeSupport;
import java.util.Date;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.swing.SwingUtilities;

import static com.welvitro.ready.dashboard.tiles.servicev.VirtTileItemStatus.WAITING_RUN;
import static com.welvitro.ready.dashboard.tiles.servicev.VirtTileItemStatus.WAITING_STOP;

public class ServiceVTileModelItem {
    private static final String STATUS_PROPERTY = "virtTileItemStatus";
    final private static MessageSupport messages = MessageSupport.getMessages(ServiceVTileModelItem.class);
    /**
     * Milliseconds a remote virt stays in WAITING_RUN or WAITING_STOP before setStatus accepts
     * another status; isTimeoutActive compares these limits with the time elapsed since
     * waitingStartTime.
     */
    private static final long TIMEOUT_FOR_WAITING_RUN_STATUS = 6000;
    private static final long TIMEOUT_FOR_WAITING_STOP_STATUS = 3000;
    private final Project project;
    private final StringProperty virtName;
    private final StringProperty statusNewStyle;
    private final StringProperty location;
    private final StringProperty runTime;
    private final StringProperty port;
    /**
     * When true, openItem does nothing and isOpenAvailable reports true for any location.
     */
    private final boolean fakeData;
    private PropertyChangeSupport pcs = new ExtendedPropertyChangeSupport(this);
    private VirtTileItemStatus status;
    private boolean updated = true;
    private final String deploymentId;
    /**
     * Set by setStatus only for a non-local virt entering a waiting status, and cleared on the
     * next accepted update; setStatus leaves it untouched while the virt is local.
     */
    private Date waitingStartTime;

    ServiceVTileModelItem(Project project, String virtName, String location, String deploymentId, boolean fakeData) {
        this.project = project;
        this.status = VirtTileItemStatus.STOPPED;

        this.virtName = new SimpleStringProperty(virtName);
        this.statusNewStyle = new SimpleStringProperty();

        this.location = new SimpleStringProperty(location);
        this.runTime = new SimpleStringProperty("");
        this.port = new SimpleStringProperty("");
        this.fakeData = fakeData;
        this.deploymentId = deploymentId;

        // Both listeners recompute the status string, and the direct call below seeds it, because
        // listeners fire only on later changes; a new item starts STOPPED with an empty run time,
        // which gives "S".
        runTime.addListener((observable, oldValue, newValue) -> updateStatusNewStyle());
        pcs.addPropertyChangeListener(STATUS_PROPERTY, event -> updateStatusNewStyle());
        updateStatusNewStyle();

    }

    ServiceVTileModelItem(Project project, String virtName, String location, String deploymentId) {
        this(project, virtName, location, deploymentId, false);
    }

    void openItem() {
        if (!fakeData) {
            // Picks the first project mock service whose name equals the tile name; Optional.get
            // throws NoSuchElementException when none matches. Showing it is queued on the Swing
            // event thread.
            GenericMockService mock = (GenericMockService) project.getAllMockServices().values().stream().filter(item -> item.getName().equals(virtName.get())).findFirst().get();

            SwingUtilities.invokeLater(() -> UISupport.selectAndShow(mock));
        }
    }

    private boolean isLocalVirt() {
        // A virt counts as local when its location equals the project name, ignoring case; a null
        // project makes it remote.
        if (getProject() != null && getProject().getName().equalsIgnoreCase(getLocation())) {
            return true;
        }
        return false;
    }

    boolean isOpenAvailable() {
        if (!isLocalVirt() && !this.fakeData) {
            return false;
        }
        return true;
    }

    public Project getProject() {
        return project;
    }

    String getVirtName() {
        return this.virtName.get();
    }

    public void setVirtName(String virtName) {
        this.virtName.set(virtName);
    }

    public StringProperty virtNameProperty() {
        return virtName;
    }

    public String getStatusNewStyle() {
        return this.statusNewStyle.get();
    }

    public void setStatusNewStyle(String statusNewStyle) {
        this.statusNewStyle.set(statusNewStyle);
    }

    public StringProperty statusNewStyleProperty() {
        return statusNewStyle;
    }

    public String getLocation() {
        return this.location.get();
    }

    public void setLocation(String location) {
        this.location.set(location);
    }

    public StringProperty locationProperty() {
        return location;
    }

    String getRunTime() {

        // During a pending start the stored run time is hidden behind the shared waiting text,
        // which also feeds statusNewStyle and the report.
        if (waitingStartTime != null && status.equals(WAITING_RUN)) {
            return VirtSummaryInfo.WAITING_TIME_TEXT;
        }

        return runTime.get();
    }

    void setRunTime(String runTime) {
        // Once a run time is held, a reset to "00:00:00" is dropped, so a value such as "00:01:05"
        // survives; the zero value is taken only while the field is still empty.
        if (this.runTime.get().length() == 0 || !runTime.equals("00:00:00")) {
            this.runTime.set(runTime);

        }
    }

    public StringProperty runTimeProperty() {
        return runTime;
    }

    public String getPort() {
        return this.port.get();
    }

    public void setPort(String port) {
        this.port.set(port);
    }

    public StringProperty portProperty() {
        return port;
    }

    boolean isUpdated() {
        return updated;
    }

    void setUpdated(boolean updated) {
        this.updated = updated;
    }

    private void updateStatusNewStyle() {
        // The prefix letter is followed by getRunTime, so RUNNING with "00:02:10" gives
        // "R00:02:10"; both waiting states share "W".
        switch (status) {
            case RUNNING:
                statusNewStyle.set("R" + getRunTime());
                break;
            case STOPPED:
                statusNewStyle.set("S" + getRunTime());
                break;
            case WAITING_STOP:
            case WAITING_RUN:
                statusNewStyle.set("W" + getRunTime());
                break;
        }
    }

    boolean isFakeData() {
        return fakeData;
    }

    public VirtTileItemStatus getStatus() {
        return status;
    }

    private boolean isTimeoutActive() {
        // Counts as active only while the current status is a waiting one and its timer is set; a
        // status of RUNNING or STOPPED never blocks.
        if (getStatus() == WAITING_RUN && waitingStartTime != null && new Date().getTime() - waitingStartTime.getTime() < TIMEOUT_FOR_WAITING_RUN_STATUS) {
            return true;
        } else if (getStatus() == WAITING_STOP && waitingStartTime != null && new Date().getTime() - waitingStartTime.getTime() < TIMEOUT_FOR_WAITING_STOP_STATUS) {
            return true;
        }
        return false;
    }

    public void setStatus(VirtTileItemStatus status) {
        // Local virts take every status at once. For a remote virt, a WAITING_RUN set 4000 ms ago
        // blocks a change to RUNNING because 4000 < 6000. At 6500 ms the change goes through and
        // the timer is cleared, and it restarts only if the new status is again a waiting one.
        if (!isLocalVirt()) {
            if (isTimeoutActive()) {
                return;
            }
            waitingStartTime = null;
            if (status.equals(WAITING_RUN) || status.equals(WAITING_STOP)) {
                waitingStartTime = new Date();
            }
        }
        VirtTileItemStatus oldValue = getStatus();
        this.status = status;

        // This event also drives the statusNewStyle refresh registered in the constructor.
        pcs.firePropertyChange(STATUS_PROPERTY, oldValue, status);
    }

    /**
     * Listeners hear only status events, not changes to the string properties.
     */
    void addStatusChangeListener(java.beans.PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(STATUS_PROPERTY, listener);
    }

    void removeStatusChangeListener(java.beans.PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(STATUS_PROPERTY, listener);
    }

    String getDeploymentId() {
        return this.deploymentId;
    }
}
