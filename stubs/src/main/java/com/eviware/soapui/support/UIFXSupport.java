// Stand-in for the functional-test platform's JavaFX helpers.
package com.eviware.soapui.support;

import javafx.scene.control.DialogPane;

public class UIFXSupport {
    /**
     * A dialog pane whose button bar keeps the order of the platform it runs on (the JavaFX default).
     */
    public static DialogPane getDialogPaneWithPlatformButtonOrder() {
        return new DialogPane();
    }
}
