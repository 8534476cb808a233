package com.welvitro.analytics;

import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.AnalyticsProviderFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Hands each tracked action to every registered provider, on its executor so that the caller never
 * waits for a provider.
 */
public class AnalyticsManager {
    public enum Category {
        SESSION_START, READYAPISERVER, LOADUI, SERVICEV, SECURITY
    }

    private final List<AnalyticsProvider> providers = new CopyOnWriteArrayList<>();
    private ExecutorService executorService = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics");
        thread.setDaemon(true);
        return thread;
    });

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void registerAnalyticsProviderFactory(AnalyticsProviderFactory factory) {
        providers.add(factory.allocateProvider());
    }

    public void clearProviders() {
        providers.clear();
    }

    public void trackSessionStart(String source) {
        trackAction(Category.SESSION_START, source, Collections.emptyMap());
    }

    public void trackSessionStop() {
        trackAction(null, "SessionStop", Collections.emptyMap());
    }

    public void trackEvent(Object event) {
        trackAction(null, event.getClass().getSimpleName(), Collections.singletonMap("event", event.toString()));
    }

    public void trackAction(Category category, String action, Map<String, String> parameters) {
        forEachProvider(provider -> provider.trackAction(category, action, parameters));
    }

    public void trackLicenseData(String eventType, Map<String, String> parameters) {
        forEachProvider(provider -> provider.trackLicenseData(eventType, parameters));
    }

    private void forEachProvider(Consumer<AnalyticsProvider> call) {
        for (AnalyticsProvider provider : providers) {
            executorService.execute(() -> call.accept(provider));
        }
    }
}
