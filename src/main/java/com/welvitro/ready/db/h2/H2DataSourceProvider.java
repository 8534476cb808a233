package com.welvitro.ready.db.h2;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ReadyApiPaths;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Opens the embedded H2 database named in the module's properties file, in the program's database
 * directory.
 */
public class H2DataSourceProvider implements Provider<DataSource> {

    private final String name;
    private final String user;
    private final String password;

    @Inject
    public H2DataSourceProvider(@Named("db.name") String name, @Named("db.user") String user,
                                @Named("db.password") String password) {
        this.name = name;
        this.user = user;
        this.password = password;
    }

    @Override
    public DataSource get() {
        JdbcDataSource dataSource = new JdbcDataSource();
        String path = ReadyApiPaths.ensureExistsAndCanWrite(ReadyApiPaths.readyApiDatabaseDir()).resolve(name).toString();
        // The database stays open between statements instead of closing with each last connection.
        dataSource.setURL("jdbc:h2:file:" + path + ";DB_CLOSE_DELAY=-1");
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return dataSource;
    }
}
