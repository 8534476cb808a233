// Stand-in for the functional-test platform's embedded browser (no part holds the platform): a
// JavaFX WebView in a Swing panel.
package com.eviware.soapui.support.components;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebViewBasedBrowserComponent {
    public enum PopupStrategy {
        INTERNAL_BROWSER_NEW_WINDOW, INTERNAL_BROWSER_REUSE_WINDOW, EXTERNAL_BROWSER, DISABLED
    }

    private final PopupStrategy popupStrategy;
    private final Map<String, Object> bootstrapObjects = new LinkedHashMap<>();
    private JFXPanel panel;
    private WebView webView;

    public WebViewBasedBrowserComponent(PopupStrategy popupStrategy) {
        this.popupStrategy = popupStrategy;
    }

    public JComponent getComponent() {
        if (panel == null) {
            panel = new JFXPanel();
            Platform.runLater(() -> {
                webView = new WebView();
                panel.setScene(new Scene(webView));
            });
        }
        return panel;
    }

    public void navigate(String url) {
        navigate(url, null);
    }

    public void navigate(String url, String backupUrl) {
        getComponent();
        Platform.runLater(() -> {
            if (webView != null) {
                webView.getEngine().load(url != null ? url : backupUrl);
            }
        });
    }

    public void executeJavaScript(String script) {
        Platform.runLater(() -> {
            if (webView != null) {
                webView.getEngine().executeScript(script);
            }
        });
    }

    public void addBootstrapJavaScript(String script, String name, Object callback) {
        bootstrapObjects.put(name, callback);
        executeJavaScript(script);
    }

    public void close(boolean cascade) {
        Platform.runLater(() -> {
            if (webView != null) {
                webView.getEngine().load(null);
            }
        });
    }

    public PopupStrategy getPopupStrategy() {
        return popupStrategy;
    }
}
