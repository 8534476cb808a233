package com.welvitro.ready.ui.migration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The upgrade form of the H2 migration, run on a display (xvfb-run).
 */
public class H2MigrationDialogsTest {

    public static AbstractButton find(Predicate<AbstractButton> wanted) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                AbstractButton button = find(window, wanted);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static AbstractButton find(Container container, Predicate<AbstractButton> wanted) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && component.isShowing() && wanted.test((AbstractButton) component)) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = find((Container) component, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Predicate<AbstractButton> wanted) throws Exception {
        for (int i = 0; i < 100; i++) {
            AbstractButton button = find(wanted);
            if (button != null) {
                SwingUtilities.invokeLater(button::doClick);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("button not shown");
    }

    @Test
    public void upgradeWithoutMigrationMarksTheMigrationDone() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        AtomicBoolean performed = new AtomicBoolean();
        H2MigrationConfigurationManager configuration = new H2MigrationConfigurationManager() {
            @Override
            public boolean shouldIgnoreMigration() {
                return false;
            }

            @Override
            public boolean wasMigrationPerformed() {
                return performed.get();
            }

            @Override
            public void setMigrationPerformed() {
                performed.set(true);
            }

            @Override
            public void cleanup() {
            }
        };
        H2MigrationScriptFormDialog[] dialog = new H2MigrationScriptFormDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new H2MigrationScriptFormDialog(
                new H2MigrationScriptExecutionManager(configuration, null, null, null)));
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));

        click(button -> "UPGRADE_WITHOUT_MIGRATION".equals(button.getActionCommand()));
        click(button -> "Upgrade, no migration".equals(button.getText()));
        click(button -> "OK".equals(button.getText()));
        for (int i = 0; i < 100 && dialog[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        assertFalse(dialog[0].isShowing());
        assertTrue(dialog[0].isUpgradeConfirmed());
        assertTrue(performed.get());
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }
}
