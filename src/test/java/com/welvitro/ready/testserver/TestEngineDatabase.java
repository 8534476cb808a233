package com.welvitro.ready.testserver;

import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.jdbi3.JdbiFactory;
import io.dropwizard.setup.Environment;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.jdbi.v3.core.Jdbi;

/**
 * An embedded H2 database file in a folder, migrated with the server's changelog, and the Jdbi
 * that Dropwizard builds on it.
 */
public final class TestEngineDatabase {

    private TestEngineDatabase() {
    }

    public static DataSourceFactory dataSource(File dir) {
        DataSourceFactory factory = new DataSourceFactory();
        factory.setDriverClass("org.h2.Driver");
        factory.setUrl("jdbc:h2:" + new File(dir, "db/testengine").getAbsolutePath() + ";MODE=PostgreSQL;NON_KEYWORDS=YEAR,MONTH,DAY,HOUR");
        factory.setUser("sa");
        factory.setPassword("");
        return factory;
    }

    public static Jdbi migrate(File dir) throws Exception {
        DataSourceFactory factory = dataSource(dir);
        try (Connection connection = DriverManager.getConnection(factory.getUrl(), factory.getUser(), factory.getPassword())) {
            new Liquibase("db_changelog.xml", new ClassLoaderResourceAccessor(), new JdbcConnection(connection))
                    .update(new Contexts(), new LabelExpression());
        }
        return new JdbiFactory().build(new Environment("test"), factory, "database");
    }
}
