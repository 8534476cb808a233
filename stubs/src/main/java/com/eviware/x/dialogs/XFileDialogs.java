// Stand-in for the functional-test platform's file dialog interface (no part holds the platform).
package com.eviware.x.dialogs;

import java.io.File;

public interface XFileDialogs {
    File saveAs(Object action, String title, String extension, String fileType, File defaultFile);

    File openFile(Object action, String title, String extension, String fileType, String current);

    File openFile(Object action, String title, String[] extensions, String fileType, String current);
}
