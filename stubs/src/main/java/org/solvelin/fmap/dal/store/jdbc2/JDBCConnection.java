/*
 * Stand-in for the host program's JDBCConnection, which can't be had here: wraps a
 * java.sql.Connection.
 */
package org.solvelin.fmap.dal.store.jdbc2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCConnection {

    private final Connection connection;

    public JDBCConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection get() {
        return connection;
    }

    /**
     * The SQL is the one the statement is about to run; the statement itself is a plain one.
     */
    public Statement createStatement(String sql) throws SQLException {
        return connection.createStatement();
    }
}
