/*
 * Declares the two ways to request a connection: with explicit credentials, or by server and
 * database alone, leaving credentials to the implementation.
 */
package WELVOTOR.DB_OWL;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionFactory
{
    public Connection createConnection(String server, String data,
            String user, String password) throws SQLException;

    public Connection createConnection(String server, String data)
            throws SQLException, IOException;
}
