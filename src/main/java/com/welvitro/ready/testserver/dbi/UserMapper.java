/*
 * Copies one users row into a UserDAO. The password column holds the bcrypt hash written by
 * UserStorageDBI, and end_time is the value that marks a user active or ended.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.UserDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class UserMapper implements RowMapper<UserDAO> {

    @Override
    public UserDAO map(ResultSet rs, StatementContext ctx) throws SQLException {
        UserDAO userDAO = new UserDAO(
                rs.getLong("id"),
                rs.getString("username"),
                rs.getString("password"),
                rs.getBoolean("is_admin"),
                rs.getTimestamp("end_time")
        );
        return userDAO;
    }
}
