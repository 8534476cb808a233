/*
 * SQL statements for the users table, where a row counts as active only while end_time equals
 * '0001-01-01'. Reads and updates all filter on that value. Deleting sets end_time to the current
 * time instead of removing the row, which hides the user from every other statement here.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.UserDAO;

import java.util.List;

import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface UserDBI {

    @SqlQuery("SELECT id, username, password, is_admin, end_time FROM users WHERE end_time = '0001-01-01'")
    @RegisterRowMapper(UserMapper.class)
    List<UserDAO> getAllActiveUsers();

    @SqlQuery("SELECT id, username, password, is_admin, end_time FROM users WHERE username = :userName AND end_time = '0001-01-01'")
    @RegisterRowMapper(UserMapper.class)
    UserDAO getUserByName(@Bind("userName") String userName);

    @SqlQuery("SELECT count(1) FROM users WHERE end_time = '0001-01-01'")
    int getUserCount();

    /**
     * The generated key of the new row is returned as a long.
     */
    @SqlUpdate("INSERT INTO users (username, password, is_admin) VALUES (:userName, :password, :isAdmin)")
    @GetGeneratedKeys
    long insertUser(@Bind("userName") String userName, @Bind("password") String userPassword, @Bind("isAdmin") boolean isAdmin);

    /**
     * Only the active row for the name is changed; ended rows with the same username keep their
     * old values.
     */
    @SqlUpdate("UPDATE users SET password = :password WHERE username = :userName AND end_time = '0001-01-01'")
    void updatePassword(@Bind("userName") String userName, @Bind("password") String userPassword);

    @SqlUpdate("UPDATE users SET password = :password, is_admin = :isAdmin WHERE username = :userName AND end_time = '0001-01-01'")
    void updateUser(@Bind("userName") String userName, @Bind("password") String userPassword, @Bind("isAdmin") boolean isAdmin);

    /**
     * Returns the number of rows ended, which is 0 when no active user has that name.
     */
    @SqlUpdate("UPDATE users SET end_time = now() WHERE username = :userName AND end_time = '0001-01-01'")
    int deleteUser(@Bind("userName") String userName);
}
