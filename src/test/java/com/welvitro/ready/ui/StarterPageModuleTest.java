package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.actions.NewWorkspaceAction;
import com.eviware.soapui.support.action.swing.SwingActionDelegate;
import com.welvitro.ready.apis.ApisModule;
import com.welvitro.ready.dashboard.DashboardController;
import com.welvitro.ready.dashboard.DashboardTile;
import com.welvitro.ready.dashboard.tiles.DashboardPanel;
import com.welvitro.ready.dashboard.tiles.components.WorkspaceComboBox;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.security.SecurityModule;
import com.welvitro.ready.starterpage.StarterPageModule;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;
import com.google.inject.Injector;
import com.welvitro.ready.db.DashboardRepositoryRegistry;
import com.welvitro.ready.db.model.dashboard.SecureScanRun;

import java.awt.Component;
import java.awt.Container;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;

import javax.swing.JFrame;

import com.welvitro.ready.db.init.liquibase.DashboardSchemaChecker;

import org.junit.Test;

/**
 * The desktop start opens on the starter page, the dashboard, with its tiles; with no licence the
 * data tiles show their sample data.
 */
public class StarterPageModuleTest {

    @Test
    public void theDesktopStartOpensTheDashboardWithItsTiles() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Arrays.asList(new StarterPageModule(), new FunctionalModule(),
                new ApisModule(), new SecurityModule()));
        ReadyApiMain.start(injector);
        // A scan result in the dashboard database, through the one writer the sources hold, once
        // the schema check that creates the tables on another thread is through.
        injector.getInstance(DashboardSchemaChecker.class).isCompatibleWithSchema();
        injector.getInstance(DashboardRepositoryRegistry.class).getSecurityScanResultRepository().add(scan());
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            DashboardPanel dashboard = find(window, DashboardPanel.class);
            assertTrue(dashboard.isShowing());
            Scene scene = sceneOf(find(dashboard, JFXPanel.class));

            // Each tile title, and whether its tile draws sample data.
            Map<String, Boolean> tiles = onFxThread(() -> scene.getRoot().lookupAll(".dashboard-tile").stream()
                    .collect(Collectors.toMap(tile -> tile.lookupAll(".label").stream()
                                    .filter(label -> String.valueOf(label.getId()).startsWith("tile-header"))
                                    .map(label -> ((Label) label).getText()).findFirst().orElse(""),
                            tile -> tile.lookupAll(".sample-data-background").stream().anyMatch(Node::isVisible), (a, b) -> a)));
            assertTrue(tiles.toString(), tiles.keySet().containsAll(Arrays.asList("Test Suite Status", "Security Scan Status")));
            assertFalse(onFxThread(() -> scene.getRoot().lookupAll(".dashboard-static-tile-header").isEmpty()));
            // With no licence the data tiles show sample data, the security tile too though its
            // table holds a result.
            assertTrue(tiles.toString(), tiles.get("Test Suite Status") && tiles.get("Security Scan Status"));

            // The workspace list offers the platform's action that makes a new workspace, by its name.
            SwingActionDelegate newWorkspace = onFxThread(() -> ((WorkspaceComboBox) scene.getRoot().lookup(".workspace-combo-box")).getItems().get(1));
            assertEquals("New Workspace", newWorkspace.getMapping().getName());
            assertTrue(newWorkspace.getAction() instanceof NewWorkspaceAction && newWorkspace.isEnabled());
        } finally {
            window.dispose();
        }
    }

    @Test
    public void aQuickDropAndAnOverlayOpenedWhileTheLastOneFadesOutStayAsTheUserLeftThem() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.singletonList(new StarterPageModule()));
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();
        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            DashboardPanel dashboard = find(window, DashboardPanel.class);
            Scene scene = sceneOf(find(dashboard, JFXPanel.class));
            TilePane tiles = onFxThread(() -> (TilePane) scene.getRoot().lookup(".dynamic-tiles-pane"));

            // The first tile dropped on the second at once, while the swap still slides: the
            // order shown is the order kept in the settings.
            String second = onFxThread(() -> {
                String id = tileId(tiles.getChildren().get(1));
                Point2D from = centre(tiles.getChildren().get(0));
                Point2D to = centre(tiles.getChildren().get(1));
                Event.fireEvent(tiles, mouse(MouseEvent.MOUSE_PRESSED, from));
                Event.fireEvent(tiles, mouse(MouseEvent.MOUSE_DRAGGED, to));
                Event.fireEvent(tiles, mouse(MouseEvent.MOUSE_RELEASED, to));
                return id;
            });
            Thread.sleep(1000);
            List<String> kept = injector.getInstance(DashboardController.class).getAddedTiles().stream()
                    .map(DashboardTile::getId).collect(Collectors.toList());
            assertEquals(second, kept.get(0));
            assertEquals(kept, onFxThread(() -> tiles.getChildren().stream().map(StarterPageModuleTest::tileId).collect(Collectors.toList())));

            // An overlay opened during the close fade of another stays open, and Escape closes it.
            onFxThread(() -> {
                dashboard.showInOverlay(new Label("first"), "First", null, "NEW_TEST");
                return null;
            });
            Thread.sleep(1500);
            onFxThread(() -> {
                escape(scene);
                dashboard.showInOverlay(new Label("second"), "Second", null, "NEW_TEST");
                return null;
            });
            Thread.sleep(1000);
            assertTrue(onFxThread(() -> scene.getRoot().lookupAll(".label").stream()
                    .anyMatch(label -> "second".equals(((Label) label).getText()))));
            onFxThread(() -> {
                escape(scene);
                return null;
            });
            Thread.sleep(1000);
            assertTrue(onFxThread(() -> scene.getRoot().lookupAll("#overlay").isEmpty() && scene.getRoot().lookupAll(".glass-pane").isEmpty()));
        } finally {
            window.dispose();
        }
    }

    private static Point2D centre(Node node) {
        Bounds bounds = node.getBoundsInLocal();
        return node.localToScene(bounds.getCenterX(), bounds.getCenterY());
    }

    private static MouseEvent mouse(EventType<MouseEvent> type, Point2D at) {
        return new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), MouseButton.PRIMARY, 1,
                false, false, false, false, type != MouseEvent.MOUSE_RELEASED, false, false, false, false, false, null);
    }

    private static void escape(Scene scene) {
        Event.fireEvent(scene.getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
    }

    private static String tileId(Node tile) {
        return tile.lookupAll(".label").stream().map(Node::getId).filter(id -> String.valueOf(id).startsWith("tile-header"))
                .findFirst().orElse("").substring("tile-header".length());
    }

    private static SecureScanRun scan() {
        SecureScanRun run = new SecureScanRun();
        run.setWorkspaceId("ws-1");
        run.setProjectId("project-1");
        run.setTestSuiteId("suite-1");
        run.setTestCaseId("case-1");
        run.setEnvironmentId("env-1");
        run.setExecutionId("scan-exec-1");
        run.setStarted(new Timestamp(System.currentTimeMillis()));
        run.setDuration(20L);
        run.setStatus("FAILED");
        run.setRequestId("request-1");
        run.setSecurityTestId("security-1");
        run.setScanName("SQL Injection");
        run.setScanId("scan-1");
        return run;
    }

    private static Scene sceneOf(JFXPanel panel) throws Exception {
        for (int i = 0; i < 200 && panel.getScene() == null; i++) {
            Thread.sleep(100);
        }
        // The tiles fill their charts on the JavaFX thread after the scene is set.
        onFxThread(() -> null);
        return panel.getScene();
    }

    private static <T> T onFxThread(java.util.concurrent.Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
