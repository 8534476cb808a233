/*
 * Declares the Jdbi statements for user accounts and their tokens. Users are soft-deleted: a row
 * counts as active only while end_time equals the sentinel '0001-01-01', and deleteUser sets
 * end_time to now() instead of removing the row, so each read and update filters on that sentinel.
 * Tokens live in a separate table linked by user_id.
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

    /**
     * The token table resolves to a user id, so a token left behind for an ended user still finds
     * no active user.
     */
    @SqlQuery("SELECT id, username, password, is_admin, end_time FROM users WHERE id in (select user_id from token where token_data = :token) AND end_time = '0001-01-01'")
    @RegisterRowMapper(UserMapper.class)
    UserDAO getUserByToken(@Bind("token") String token);

    @SqlQuery("SELECT count(1) FROM users WHERE end_time = '0001-01-01'")
    int getUserCount();

    /**
     * Returns the generated user id, which the token methods take as userId.
     */
    @SqlUpdate("INSERT INTO users (username, password, is_admin) " +
            "VALUES (:userName, :password, :isAdmin)")
    @GetGeneratedKeys
    long insertUser(@Bind("userName") String userName, @Bind("password") String password, @Bind("isAdmin") boolean isAdmin);

    @SqlUpdate("UPDATE users SET password = :password WHERE username = :userName AND end_time = '0001-01-01'")
    void updatePassword(@Bind("userName") String userName, @Bind("password") String password);

    @SqlUpdate("UPDATE users SET password = :password, is_admin = :isAdmin WHERE username = :userName AND end_time = '0001-01-01'")
    void updateUser(@Bind("userName") String userName, @Bind("password") String password, @Bind("isAdmin") boolean isAdmin);

    /**
     * Returns 0 when no active user has that name, including one that was already ended.
     */
    @SqlUpdate("UPDATE users SET end_time = now() WHERE username = :userName AND end_time = '0001-01-01'")
    int deleteUser(@Bind("userName") String userName);

    @SqlUpdate("DELETE FROM token WHERE user_id = :userId")
    void deleteTokens(@Bind("userId") long userId);

    /**
     * Deletes the token only if it belongs to the given user; the overload below removes it
     * whatever its owner.
     */
    @SqlUpdate("DELETE FROM token WHERE user_id = :userId and token_data = :token")
    int deleteToken(@Bind("userId") long userId, @Bind("token") String token);

    @SqlUpdate("DELETE FROM token WHERE token_data = :token")
    int deleteToken(@Bind("token") String token);

    @SqlUpdate("INSERT INTO token (user_id, token_data) VALUES (:userId, :token)")
    void insertToken(@Bind("userId") long userId, @Bind("token") String token);
}
