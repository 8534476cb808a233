/*
 * Lists bundled sample projects as links that import the matching project file on a primary click,
 * and offers a settings pane of per-module checkboxes that hide or show those links. getComponent
 * builds a fresh grid, stores it in container, and tags each link with its module type through the
 * node's user data. Each checkbox action walks container's children and matches that tag through
 * isInModule. Because of this, filtering works on the grid from the latest getComponent call,
 * which has to run before any checkbox is toggled.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.ui.AbstractSampleProjectImporter;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.dashboard.DashboardTile;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.apache.commons.lang3.StringUtils;

public class SampleProjectsTile implements DashboardTile {

    private static final String ID = "b80c62045a63498cb280cacab4657638";

    private static final MessageSupport messages = MessageSupport.getMessages(SampleProjectsTile.class);

    /**
     * The list order is the display order from top to bottom. Each entry's module type decides
     * which filter checkbox controls its link.
     */
    private static final List<SampleProject> SAMPLE_PROJECTS = Arrays.asList(
            new SampleProject("SOAP Sample Project", "Sample-SOAP-project.xml",
                    "Contains various tests that work with a local virtual service. See test case descriptions for details.", ModuleType.SOAPUI_NG),
            new SampleProject("REST Sample Project", "REST-Sample-Project-readyapi-project.xml",
                    "Sample Projects bases on a virtualized REST service.", ModuleType.SOAPUI_NG),
            new SampleProject("Data Driven Sample Project", "Sample-Data-driven-project.xml",
                    "Demonstrates how to read data from a data source and use it for request simulation.", ModuleType.SOAPUI_NG),
            new SampleProject("Security Sample Project", "Sample-Security-project.xml",
                    "Demonstrates testing a local virtual service for vulnerability to different attacks.", ModuleType.SECURE),
            new SampleProject("Virtualization Sample Project", "VirtualServices-readyapi-project.xml",
                    "Please Turn on Virts in ServiceV to run the testcases in this project", ModuleType.SERVICE_V),
            new SampleProject("Data-Driven Virtualization Sample Project", "ServiceV/Data-Driven-Virtualization-project.xml",
                    "Please Turn on Virts in ServiceV to run the testcases in this project", ModuleType.SERVICE_V),
            new SampleProject("Facebook Sample Project", "APIs/Facebook-project.xml",
                    "Demonstrates the use of the Facebook API.", ModuleType.SOAPUI_NG),
            new SampleProject("Flickr Sample Project", "APIs/Flickr-project.xml",
                    "Demonstrates the use of the Flickr API.", ModuleType.SOAPUI_NG),
            new SampleProject("YouTube Sample Project", "APIs/YouTube-project.xml",
                    "Demonstrates the use of the YouTube API.", ModuleType.SOAPUI_NG),
            new SampleProject("Authentication Sample Project", "Sample-Authentication-project.xml",
                    "Demonstrates the use of OAUTH 2.0 authentication when logging in to web services.", ModuleType.SOAPUI_NG),
            new SampleProject("Kafka Sample Project", "Sample-Kafka-project.xml",
                    "Demonstrates the use of Kafka.", ModuleType.SOAPUI_NG),
            new SampleProject("gRPC Sample Project", "Sample-gRPC-project.xml",
                    "Demonstrates the use of gRPC.", ModuleType.SOAPUI_NG),
            new SampleProject("MCP Sample Project", "mcp/MCP-Sample-Project.xml", "Demonstrates the ReadyAPI MCP capabilities. Requires a configured MCP server.", ModuleType.SOAPUI_NG),

            // API Performance Sample Projects
            new SampleProject("Performance Sample Project", "load/Performance-Sample-Project-readyapi-project.xml",
                    "Simulates three virtual users working with a local virtual service concurrently.", ModuleType.LOADUI_NG),
            new SampleProject("Fixed Performance Sample Project", "load/Fixed-Rate-Strategy-project.xml",
                    "Simulates five virtual users arriving to a local virtual service each second.", ModuleType.LOADUI_NG),
            new SampleProject("Variable Performance Sample Project", "load/Variable-Performance-Scripted-project.xml",
                    "Simulates from zero to ten virtual users arriving to a local virtual service each second.", ModuleType.LOADUI_NG),

            // API Security Sample Projects
            new SampleProject("XPATH Injection Sample Project", "security/Security-XPATH-Injection.xml",
                    "Demonstrates checking a local virtual service for vulnerability to XPATH injections.", ModuleType.SECURE),
            new SampleProject("SQL Injection Sample Project", "security/Security-SQL-Injection.xml",
                    "Demonstrates checking a local virtual service for vulnerability to SQL injections.", ModuleType.SECURE),
            new SampleProject("Fuzzing Scan Sample Project", "security/Security-Fuzzing-Scan.xml",
                    "Demonstrates sending random inputs to a local virtual service to find vulnerabilities.", ModuleType.SECURE)
    );

    /**
     * Replaced on every getComponent call, so only the newest grid responds to the filters.
     */
    private GridPane container;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Sample Projects";
    }

    public String getDescription() {
        return "This tile is an example of what you can do";
    }

    @Override
    public Node getComponent() {
        container = new GridPane();
        for (SampleProject sampleProject : SAMPLE_PROJECTS) {
            // A primary click imports the sample by file path and module ID, then records the
            // import under the sample's label.
            Node sampleLink = DashboardGuiElements.createJfxApplicationLinkLabel(sampleProject.label, mouseEvent -> {
                if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                    AbstractSampleProjectImporter.importSampleProject(sampleProject.filePath, sampleProject.getModule().getId());
                    Analytics.trackAction(ReadyApiActions.IMPORT_SAMPLE_PROJECT, "Project", sampleProject.label);
                }
            }, "text-color-for-new-right-panel", "text-14px");
            // The module set here is the tag that isInModule reads when filtering.
            sampleLink.setUserData(sampleProject.getModule());
            // The cast requires the link factory to return a Label.
            setNodeConstraint((Label) sampleLink);
            container.setPrefWidth(300);
            String tooltipText = sampleProject.toolTip;
            // A tooltip is installed only for non-blank text, so an entry with a blank description
            // gets none.
            if (StringUtils.isNotBlank(tooltipText)) {
                Tooltip tooltip = new Tooltip(tooltipText);
                Tooltip.install(sampleLink, tooltip);
                // Places the tooltip at the link's bottom-left screen corner, just under the link.
                tooltip.setOnShowing(event -> {
                    Bounds layoutBounds = sampleLink.getLayoutBounds();
                    Point2D sampleLinkPoint = sampleLink.localToScreen(layoutBounds.getMinX(), layoutBounds.getMaxY());
                    tooltip.setAnchorX(sampleLinkPoint.getX());
                    tooltip.setAnchorY(sampleLinkPoint.getY());
                });
            }

            // Appending to column 0 puts each sample on its own row, in list order.
            container.addColumn(0, sampleLink);
        }
        container.setPrefWidth(300);
        // The returned node is the scroll-pane wrapper, not the grid; filtering still acts on the
        // grid inside it.
        return DashboardGuiElements.wrapRightPanelTileIntoScrollPane(container);
    }

    /**
     * The second width call replaces the first, so the region's max width ends up unbounded and it
     * stretches to fill its cell.
     */
    private void setNodeConstraint(Region region) {
        region.setMaxWidth(300);
        region.setMaxWidth(Double.MAX_VALUE);
        GridPane.setFillWidth(region, true);
        GridPane.setFillHeight(region, true);
        GridPane.setHgrow(region, Priority.ALWAYS);
        GridPane.setVgrow(region, Priority.ALWAYS);
    }

    @Override
    public Optional<Node> getSettingsContent() {
        GridPane settingsPane = new GridPane();
        settingsPane.setHgap(10);
        // Only these three module types get checkboxes; security samples are grouped under the
        // first one by isInModule.
        for (ModuleType module : Arrays.asList(ModuleType.SOAPUI_NG, ModuleType.LOADUI_NG, ModuleType.SERVICE_V)) {
            HBox hBox = new HBox();
            hBox.setSpacing(10);
            hBox.getStyleClass().add("settings-item");
            hBox.setFillHeight(true);
            hBox.setAlignment(Pos.CENTER_LEFT);
            setNodeConstraint(hBox);
            Label label = new Label(messages.get("SampleProjectsTile.Filter.Label.Template", module.toString()));
            label.setMaxWidth(Double.MAX_VALUE);
            label.setMaxHeight(Double.MAX_VALUE);
            label.getStyleClass().add("settings-item-text-new-right-panel");
            HBox.setHgrow(label, Priority.ALWAYS);
            CheckBox checkBox = DashboardGuiElements.createSVGImageCheckBox();
            // Every box starts ticked, to match a freshly built grid in which all links are
            // visible.
            checkBox.setSelected(true);
            // The checkbox ID uses the same formatted text as its label, one per module.
            checkBox.setId(messages.get("SampleProjectsTile.Filter.Label.Template", module.toString()));
            checkBox.getStyleClass().addAll("text-12px", "check-box-new-right-panel");
            // Each action shows or hides that module's links to match the checkbox state.
            checkBox.setOnAction((event -> {
                filterProjects(module, checkBox.isSelected());
            }));
            hBox.getChildren().addAll(label, checkBox);
            label.getStyleClass().add("settings-item-text-new-right-panel");
            settingsPane.addColumn(0, hBox);
        }
        return Optional.of(settingsPane);
    }

    /**
     * Both managed and visible follow the checkbox state, so hidden links leave no gap. Unticking
     * and ticking again restores them in their original positions.
     */
    private void filterProjects(ModuleType module, boolean show) {
        container.getChildren().stream().filter(node -> isInModule(node, module)).forEach(node -> {
            // Managed is set together with visible so a hidden link also gives up its row space
            // instead of leaving a gap.
            node.setManaged(show);
            node.setVisible(show);
        });
    }

    /**
     * Compares the node's user-data tag with the checkbox's module, treating SECURE as the first
     * filter module. Example: the SQL Injection link is tagged SECURE, so the first checkbox hides
     * it along with the REST sample.
     */
    private boolean isInModule(Node node, ModuleType moduleType) {
        Object nodeModule = node.getUserData();
        if (nodeModule == ModuleType.SECURE) {
            nodeModule = ModuleType.SOAPUI_NG;
        }
        if (nodeModule == moduleType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An immutable-in-practice record of one sample: the link text, the project file path passed
     * to the importer, the tooltip text and the module used for import and filtering.
     */
    private static class SampleProject {

        String label;
        String filePath;
        String toolTip;
        private ModuleType module;

        public SampleProject(String label, String filePath, String toolTip, ModuleType module) {
            this.filePath = filePath;
            this.label = label;
            this.toolTip = toolTip;
            this.module = module;
        }

        public ModuleType getModule() {
            return module;
        }
    }
}
