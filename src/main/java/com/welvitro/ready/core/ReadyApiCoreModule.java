package com.welvitro.ready.core;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.core.constants.ReadyApiVersion;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.ready.core.logging.ReadyApiLogger;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.module.SimpleReadyApiDisplayDispatcher;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.aopalliance.intercept.MethodInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The core bindings: the one event bus, the display dispatcher, the executors and the version, and
 * the hooks for @ReadyApiEventHandler classes, @ReadyApiLogger fields and @SwingInvoke methods.
 */
public class ReadyApiCoreModule extends AbstractModule {
    public static final String READY_API_NAME = "API Testing";
    public static final String READY_API_VERSION = readVersion();

    private static final MBassadorEventBus eventBus = new MBassadorEventBus();

    public static ReadyApiEventBus getEventBus() {
        return eventBus;
    }

    private static String readVersion() {
        String version = ReadyApiCoreModule.class.getPackage().getImplementationVersion();
        return version != null ? version : "1.0.0";
    }

    @Override
    protected void configure() {
        bind(ReadyApiEventBus.class).toInstance(eventBus);
        bind(ReadyApiDisplayDispatcher.class).to(SimpleReadyApiDisplayDispatcher.class);
        Multibinder.newSetBinder(binder(), ReadyApiModule.class);
        bindConstant().annotatedWith(ReadyApiVersion.class).to(READY_API_VERSION);
        bind(AnalyticsManager.class).toInstance(Analytics.getAnalyticsManager());
        bind(UniqueUserIdentifier.class).toInstance(UniqueUserIdentifier.getInstance());

        bindListener(Matchers.any(), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                if (type.getRawType().isAnnotationPresent(ReadyApiEventHandler.class)) {
                    encounter.register((InjectionListener<I>) eventBus::register);
                }
                for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (field.isAnnotationPresent(ReadyApiLogger.class) && field.getType() == Logger.class) {
                            Logger logger = LoggerFactory.getLogger(field.getDeclaringClass());
                            field.setAccessible(true);
                            encounter.register((InjectionListener<I>) injectee -> setField(field, injectee, logger));
                        }
                    }
                }
            }
        });

        bindInterceptor(Matchers.any(), Matchers.annotatedWith(SwingInvoke.class), (MethodInterceptor) invocation -> {
            if (SwingUtilities.isEventDispatchThread()) {
                return invocation.proceed();
            }
            if (invocation.getMethod().getAnnotation(SwingInvoke.class).async()) {
                SwingUtilities.invokeLater(() -> {
                    try {
                        invocation.proceed();
                    } catch (Throwable e) {
                        Logging.logError(e);
                    }
                });
                return null;
            }
            AtomicReference<Object> result = new AtomicReference<>();
            try {
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        result.set(invocation.proceed());
                    } catch (Throwable e) {
                        throw new SwingInvokeException(e);
                    }
                });
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause() instanceof SwingInvokeException ? e.getCause().getCause() : e.getCause();
                throw cause;
            }
            return result.get();
        });
    }

    private static void setField(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Provides
    @Singleton
    @Named("quick_task_executor")
    ScheduledExecutorService quickTaskExecutor() {
        return Executors.newScheduledThreadPool(2, daemonThreads("quick-task"));
    }

    @Provides
    @Singleton
    ThreadPoolExecutor threadPoolExecutor() {
        // Four workers and a queue; the maximum stays open so that users may raise the core size.
        return new ThreadPoolExecutor(4, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                daemonThreads("ready-api-task"));
    }

    private static java.util.concurrent.ThreadFactory daemonThreads(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    @Override
    public boolean equals(Object o) {
        // One installation is enough: a second install of this module adds nothing.
        return o instanceof ReadyApiCoreModule;
    }

    @Override
    public int hashCode() {
        return ReadyApiCoreModule.class.hashCode();
    }

    private static class SwingInvokeException extends RuntimeException {
        SwingInvokeException(Throwable cause) {
            super(cause);
        }
    }
}
