package com.welvitro.ready.core.analytics;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Instant;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes every tracked action as one line to a local file, e.g.
 * "2024-01-01T10:00:00Z LOADUI StartQuickNewLoadTestWizard {}".
 */
public class LogAnalyticsProviderFactory implements AnalyticsProviderFactory {
    private static final Logger logger = LoggerFactory.getLogger(LogAnalyticsProviderFactory.class);
    private final String filename;

    public LogAnalyticsProviderFactory(String filename) {
        this.filename = filename;
    }

    @Override
    public AnalyticsProvider allocateProvider() {
        return new AnalyticsProvider() {
            @Override
            public void trackAction(AnalyticsManager.Category category, String action, Map<String, String> parameters) {
                write((category == null ? "-" : category.name()) + " " + action + " " + parameters);
            }

            @Override
            public void trackLicenseData(String eventType, Map<String, String> parameters) {
                write("LICENSE " + eventType + " " + parameters);
            }
        };
    }

    private synchronized void write(String line) {
        try (Writer writer = new FileWriter(filename, true)) {
            writer.write(Instant.now() + " " + line + System.lineSeparator());
        } catch (IOException e) {
            logger.warn("Cannot write analytics log {}", filename, e);
        }
    }
}
