// Stand-in for the functional-test platform's file dialogs (no part holds the platform).
package com.eviware.soapui.support;

import com.eviware.x.dialogs.XFileDialogs;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import java.awt.Component;
import java.io.File;

public class SwingFileDialogs implements XFileDialogs {
    public File saveAs(Object action, String title, String extension, String fileType, File defaultFile) {
        JFileChooser chooser = createChooser(title, extension == null ? null : new String[]{extension}, fileType);
        if (defaultFile != null) {
            chooser.setSelectedFile(defaultFile);
        }
        return chooser.showSaveDialog(parentOf(action)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    public File openFile(Object action, String title, String extension, String fileType, String current) {
        return openFile(action, title, extension == null ? null : new String[]{extension}, fileType, current);
    }

    public File openFile(Object action, String title, String[] extensions, String fileType, String current) {
        JFileChooser chooser = createChooser(title, extensions, fileType);
        if (current != null) {
            chooser.setCurrentDirectory(new File(current));
        }
        return chooser.showOpenDialog(parentOf(action)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static JFileChooser createChooser(String title, String[] extensions, String fileType) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (extensions != null && extensions.length > 0) {
            String[] plain = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                plain[i] = extensions[i].replaceFirst("^\\*?\\.", "");
            }
            chooser.setFileFilter(new FileNameExtensionFilter(fileType == null ? title : fileType, plain));
        }
        return chooser;
    }

    private static Component parentOf(Object action) {
        return action instanceof Component ? (Component) action : UISupport.getMainFrame();
    }
}
