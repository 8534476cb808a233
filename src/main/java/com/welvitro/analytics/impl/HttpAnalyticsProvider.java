package com.welvitro.analytics.impl;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.ProductInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts each tracked action as JSON to the address that the system property
 * "readyapi.analytics.url" names. Without that setting nothing is sent.
 */
public class HttpAnalyticsProvider implements AnalyticsProvider {
    public static final String TARGET_URL_PROPERTY = "readyapi.analytics.url";

    private final ProductInfo productInfo;
    private final String service;
    private final boolean sendActions;
    private final boolean sendLicenseData;

    public HttpAnalyticsProvider(ProductInfo productInfo, String service, boolean sendActions, boolean sendLicenseData) {
        this.productInfo = productInfo;
        this.service = service;
        this.sendActions = sendActions;
        this.sendLicenseData = sendLicenseData;
    }

    @Override
    public void trackAction(AnalyticsManager.Category category, String action, Map<String, String> parameters) {
        if (sendActions) {
            send(category == null ? "" : category.name(), action, parameters);
        }
    }

    @Override
    public void trackLicenseData(String eventType, Map<String, String> parameters) {
        if (sendLicenseData) {
            send("LICENSE", eventType, parameters);
        }
    }

    private void send(String category, String action, Map<String, String> parameters) {
        String target = System.getProperty(TARGET_URL_PROPERTY);
        if (target == null || target.isEmpty()) {
            return;
        }
        JSONObject event = new JSONObject()
                .put("service", service)
                .put("category", category)
                .put("action", action)
                .put("parameters", parameters);
        if (productInfo != null) {
            event.put("product", productInfo.getName()).put("version", productInfo.getVersion());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // Analytics must never disturb the user's work; a failed post is dropped.
        }
    }
}
