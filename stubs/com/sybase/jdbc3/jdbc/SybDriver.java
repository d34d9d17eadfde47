// STAND-IN for Sybase's jConnect driver (jconn3.jar), which no registry serves. It accepts
// "jdbc:sybase:Tds:HOST:PORT/DB" and hands the connection on to H2's TCP server at
// "jdbc:h2:tcp://HOST:PORT/DB" with the same user and password, so H2's own server stands in for
// the Sybase server. On a real host jconn3.jar takes its place.
package com.sybase.jdbc3.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SybDriver extends org.h2.Driver implements com.sybase.jdbcx.SybDriver
{
    private static final String urlPrefix = "jdbc:sybase:Tds:";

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
        // The rest of the URL goes to H2 unparsed, so connection properties after a question mark,
        // which jConnect reads, are not handled here.
        return super.connect("jdbc:h2:tcp://" + url.substring(urlPrefix.length()), info);
    }

    ///////////////////////////////////////////////////////////////////////////////
    public void setVersion(int version)
    {
        // H2 speaks one protocol version, so there is nothing to choose here.
    }
}
