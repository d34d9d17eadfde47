// STAND-IN for Microsoft's SQL Server driver together with its server, which no package here
// provides. It registers itself when loaded, accepts "jdbc:sqlserver://HOST:PORT;databaseName=DB"
// and hands the connection on to H2's TCP server at "jdbc:h2:tcp://HOST:PORT/DB" with the same
// user and password. On a real host com.microsoft.sqlserver:mssql-jdbc takes its place.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class SQLServerDriver extends org.h2.Driver
{
    private static final String urlPrefix = "jdbc:sqlserver://";
    private static final String databaseKey = "databaseName=";

    static
    {
        try
        {
            DriverManager.registerDriver(new SQLServerDriver());
        }
        catch(SQLException ex)
        {
            throw new ExceptionInInitializerError(ex);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(urlPrefix);
    }

    ///////////////////////////////////////////////////////////////////////////////
    public Connection connect(String url, Properties info) throws SQLException
    {
        if(!acceptsURL(url))
        {
            return null;
        }
        // The first part is HOST:PORT; the others are key=value settings.
        String[] parts = url.substring(urlPrefix.length()).split(";");
        String data = "";
        for(String part : parts)
        {
            if(part.startsWith(databaseKey))
            {
                data = part.substring(databaseKey.length());
            }
        }
        // Only databaseName is read, and only in this exact case; the real driver treats URL keys
        // without regard to case and also takes settings such as user and password from the URL.
        return super.connect("jdbc:h2:tcp://" + parts[0] + "/" + data, info);
    }
}
