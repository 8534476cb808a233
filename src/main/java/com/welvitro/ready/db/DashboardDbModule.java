/*
 * Guice module that loads dashboard database settings from a classpath properties file and binds
 * them as named constants. It then wires the H2 data source, the schema initializer, the schema
 * checker, the repository registry, the size checker and the table cleaner. Because it is a
 * PrivateModule, the data source and the initializer stay internal to it. Only the schema checker,
 * registry, size checker and cleaner are exposed to the rest of the injector.
 */
package com.welvitro.ready.db;

import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.ready.db.h2.H2DataSourceProvider;
import com.welvitro.ready.db.init.DbInitializer;
import com.welvitro.ready.db.init.liquibase.DashboardDbInitializer;
import com.welvitro.ready.db.init.liquibase.DashboardSchemaChecker;
import com.welvitro.ready.db.repository.DashboardTableCleaner;
import com.welvitro.ready.db.util.DashboardSizeChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DashboardDbModule extends PrivateModule {
    private static final String PROPERTIES_PATH = "/dashboard_db.properties";

    private static final Logger logger = LoggerFactory.getLogger(DashboardDbModule.class);

    @Override
    protected void configure() {
        // Each property becomes a @Named String constant, so classes bound here can inject
        // settings by key. If the properties are empty, nothing is bound.
        Names.bindProperties(binder(), loadProperties());

        // As an eager singleton, the data source is created when the injector is built rather than
        // on first use, and it is shared by everything bound below.
        bind(DataSource.class).toProvider(H2DataSourceProvider.class).asEagerSingleton();
        bind(DbInitializer.class).to(DashboardDbInitializer.class).in(Scopes.SINGLETON);
        bind(DashboardSchemaChecker.class).asEagerSingleton();
        expose(DashboardSchemaChecker.class);

        // Requests for the base registry class receive the JDBC subclass, created once and
        // eagerly.
        bind(DashboardRepositoryRegistry.class).to(JdbcDashboardRepositoryRegistry.class).asEagerSingleton();
        expose(DashboardRepositoryRegistry.class);

        bind(DashboardSizeChecker.class).asEagerSingleton();
        expose(DashboardSizeChecker.class);

        bind(DashboardTableCleaner.class).asEagerSingleton();
        expose(DashboardTableCleaner.class);
    }

    private Properties loadProperties() {
        Properties prop = new Properties();
        try (InputStream in = getClass().getResourceAsStream(PROPERTIES_PATH)) {
            prop.load(in);
        } catch (IOException e) {
            logger.error("Failed to read dashboard database properties.", e);
        }

        return prop;
    }
}
