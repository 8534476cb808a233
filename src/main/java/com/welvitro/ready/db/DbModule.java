/*
 * Guice private module that wires the test-history storage layer, choosing once during
 * configuration between H2/JDBC implementations and do-nothing ones according to
 * TestHistory.isEnabled(). In the real branch, db.properties values become injectable by name and
 * the DataSource is built eagerly. The schema checker, repositories, backup service and settings
 * are then bound on top of that DataSource. Both branches expose the same interfaces, so callers
 * outside the module see the same types either way. The DataSource, initializer and size
 * calculator stay private to the module.
 */
package com.welvitro.ready.db;

import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.ready.db.h2.H2DataSourceProvider;
import com.welvitro.ready.db.h2.H2DatabaseBackupAndRestore;
import com.welvitro.ready.db.init.DbInitializer;
import com.welvitro.ready.db.init.NullSchemaVersionChecker;
import com.welvitro.ready.db.init.SchemaVersionChecker;
import com.welvitro.ready.db.init.liquibase.LiquibaseDbInitializer;
import com.welvitro.ready.db.init.liquibase.LiquibaseSchemaVersionChecker;
import com.welvitro.ready.db.model.SettingsHolder;
import com.welvitro.ready.db.repository.CoverageResultRepository;
import com.welvitro.ready.db.repository.SecurityTestStepRunRepository;
import com.welvitro.ready.db.repository.TestRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;
import com.welvitro.ready.db.repository.TestStepRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcCoverageResultRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcSecurityTestStepRunRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcTestRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcTestRunMetadataRepository;
import com.welvitro.ready.db.repository.jdbc.JdbcTestStepRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.nullobject.NullCoverageResultRepository;
import com.welvitro.ready.db.repository.nullobject.NullSecurityTestStepRunRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestRunHistoryEntryRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestRunMetadataRepository;
import com.welvitro.ready.db.repository.nullobject.NullTestStepRunHistoryEntryRepository;
import com.welvitro.ready.db.util.DbSizeCalculator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbModule extends PrivateModule {

	private static final Logger log = LoggerFactory.getLogger(DbModule.class);

	/**
	 * The flag is read only when the injector runs this method, so changing it afterwards leaves
	 * existing bindings unchanged.
	 */
	@Override
	protected void configure() {
		if (TestHistory.isEnabled()) {
			bindRealImplementations();
		} else {
			bindNullImplementations();
		}
	}

	private void bindRealImplementations() {
		// bind H2 only to the loopback address
		System.setProperty("h2.bindAddress", "localhost");
		// Every key in db.properties becomes a @Named String constant visible inside this module;
		// if loading failed, keys that were not read simply have no binding.
		Names.bindProperties(binder(), loadProperties());

		// Eager singleton: it is built as soon as the injector is created, so the bind-address
		// property above must already be set, and all repositories share this one instance.
		bind(DataSource.class)
				.toProvider(H2DataSourceProvider.class)
				.asEagerSingleton();

		// A lazy singleton that is not exposed, so only classes inside this module can obtain the
		// initializer.
		bind(DbInitializer.class).to(LiquibaseDbInitializer.class).in(Scopes.SINGLETON);
		bind(SchemaVersionChecker.class).to(LiquibaseSchemaVersionChecker.class).asEagerSingleton();
		expose(SchemaVersionChecker.class);

		// Each repository interface maps to its JDBC class as an eager singleton and is then
		// exposed; without expose() the binding would be invisible outside this private module.
		bind(TestRunHistoryEntryRepository.class).to(JdbcTestRunHistoryEntryRepository.class).asEagerSingleton();
		expose(TestRunHistoryEntryRepository.class);

		bind(TestStepRunHistoryEntryRepository.class).to(JdbcTestStepRunHistoryEntryRepository.class).asEagerSingleton();
		expose(TestStepRunHistoryEntryRepository.class);

		bind(SecurityTestStepRunRepository.class).to(JdbcSecurityTestStepRunRepository.class).asEagerSingleton();
		expose(SecurityTestStepRunRepository.class);

		bind(TestRunMetadataRepository.class).to(JdbcTestRunMetadataRepository.class).asEagerSingleton();
		expose(TestRunMetadataRepository.class);

		bind(CoverageResultRepository.class).to(JdbcCoverageResultRepository.class).asEagerSingleton();
		expose(CoverageResultRepository.class);

		// Lazy singleton: it is built on first request and depends on the DataSource and
		// SchemaVersionChecker bound above.
		bind(DatabaseBackupAndRestore.class).to(H2DatabaseBackupAndRestore.class).in(Scopes.SINGLETON);
		expose(DatabaseBackupAndRestore.class);

		bind(SettingsHolder.class).asEagerSingleton();
		expose(SettingsHolder.class);

		// Not exposed, but as an eager singleton it is still created at startup.
		bind(DbSizeCalculator.class).asEagerSingleton();
	}

	/**
	 * Exposes the same interfaces as the real branch but maps them to do-nothing classes, and no
	 * DataSource or properties are set up; unscoped bindings here give a new instance per
	 * injection.
	 */
	private void bindNullImplementations() {
		bind(SchemaVersionChecker.class).to(NullSchemaVersionChecker.class);
		expose(SchemaVersionChecker.class);

		bind(TestRunHistoryEntryRepository.class).to(NullTestRunHistoryEntryRepository.class);
		expose(TestRunHistoryEntryRepository.class);

		bind(TestStepRunHistoryEntryRepository.class).to(NullTestStepRunHistoryEntryRepository.class);
		expose(TestStepRunHistoryEntryRepository.class);

		bind(SecurityTestStepRunRepository.class).to(NullSecurityTestStepRunRepository.class);
		expose(SecurityTestStepRunRepository.class);

		bind(TestRunMetadataRepository.class).to(NullTestRunMetadataRepository.class).asEagerSingleton();
		expose(TestRunMetadataRepository.class);

		bind(CoverageResultRepository.class).to(NullCoverageResultRepository.class).asEagerSingleton();
		expose(CoverageResultRepository.class);

		bind(DatabaseBackupAndRestore.class).to(NullDatabaseBackupAndRestore.class);
		expose(DatabaseBackupAndRestore.class);

		// SettingsHolder is bound to itself in both branches, so it cannot depend on the
		// DataSource, which exists only in the real branch.
		bind(SettingsHolder.class).asEagerSingleton();
		expose(SettingsHolder.class);
	}

	/**
	 * Loads properties from db.properties file
	 * 
	 * @return properties representation of the values in db.properties file
	 */
	private Properties loadProperties() {
		Properties prop = new Properties();
		// The leading slash resolves db.properties from the classpath root instead of this class's
		// package.
		try (InputStream in = this.getClass().getResourceAsStream("/db.properties")) {
			prop.load(in);
		} catch (IOException e) {
			// A read failure is only logged: the possibly empty Properties is still returned and
			// configuration carries on.
			log.error("Failed to read database properties.", e);
		}

		return prop;
	}
}
