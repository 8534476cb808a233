package com.welvitro.ready.ui.migration;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Texts and file choice of the upgrade form. Its texts are not part of these sources, so they
 * are blank.
 */
public class H2MigrationScriptFormViewModel {

    public String introText() {
        return "";
    }

    /**
     * The text shown for a chosen path: the path itself.
     */
    public String chosenPathText(String path) {
        return path;
    }

    public String withoutMigrationText() {
        return "";
    }

    public String withMigrationText() {
        return "";
    }

    public String previousInstallationText() {
        return "";
    }

    public String pathToDriverText() {
        return "";
    }

    public String downloadDriverText() {
        return "";
    }

    public String withoutMigrationDetailsText() {
        return "";
    }

    public String withMigrationDetailsText() {
        return "";
    }

    /**
     * Opens a followed link in the browser.
     */
    public HyperlinkListener linkListener() {
        return event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && event.getURL() != null) {
                try {
                    Desktop.getDesktop().browse(event.getURL().toURI());
                } catch (Exception ignore) {
                    // no browser: the link stays unopened
                }
            }
        };
    }

    /**
     * Lets the user pick a driver jar, or the folder of a previous installation, starting at path.
     */
    public Optional<String> browseFile(Component parent, String path, boolean driverJar) {
        JFileChooser chooser = new JFileChooser(path);
        if (driverJar) {
            chooser.setFileFilter(new FileNameExtensionFilter("H2 driver (*.jar)", "jar"));
        } else {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return Optional.empty();
        }
        File file = chooser.getSelectedFile();
        return Optional.of(file.getAbsolutePath());
    }
}
