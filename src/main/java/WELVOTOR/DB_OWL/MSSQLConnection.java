/*
 * Opens JDBC connections to Microsoft SQL Server on a fixed port. Credentials are either passed in
 * or read, as a password keyed by server name, from a per-user file. The one shared instance comes
 * from getInstance. The two-argument createConnection reads the file and delegates to the
 * four-argument form, which loads the driver class and builds the URL on each call. A test main
 * builds a connection from a properties file and prints every table name the metadata reports.
 */
package WELVOTOR.DB_OWL;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

// Connection to the Microsoft SQL database

public class MSSQLConnection implements ConnectionFactory 
{
    /**
     * Placed directly after the server name in every URL, so every connection uses this port.
     */
    private static final String MSSQL_serverPort = "1433";
    /**
     * Concatenated directly with the user name, so it must end with a separator; for user.name
     * "dbuser" the file read is /usr/local/sybase/stbin/dbuser.dat.
     */
    private static final String pwdFilePath = "/usr/local/sybase/stbin/";
    
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still yield a
     * single instance.
     */
    private static MSSQLConnection theObj = null;

    ///////////////////////////////////////////////////////////////////////////////
    private MSSQLConnection(){}
    
    ///////////////////////////////////////////////////////////////////////////////
    public synchronized static MSSQLConnection getInstance()
    {
       if(theObj == null)
       {
	       theObj = new MSSQLConnection();
       }

       return theObj;
    }

    ///////////////////////////////////////////////////////////////////////////////
    public Connection createConnection(String server, String data, String user,
        String password) throws SQLException
    {
        try
        {
            // Runs on every call and only loads the driver class; no driver state is kept in this
            // object.
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            return DriverManager.getConnection("jdbc:sqlserver://" + server +
                    ":" + MSSQL_serverPort + ";" + "databaseName=" + data, user, password);
        }
        catch(Exception ex)
        {
            // Every failure, including a missing driver class or SQLException, reaches the caller
            // as an unchecked RuntimeException holding only the original toString text.
            throw new RuntimeException(ex.toString());
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    public Connection createConnection(String server, String data) throws
            SQLException, IOException
    {
        // The JVM's login user name both selects the password file and is sent to the server as
        // the user.
        String userName = System.getProperty("user.name");

        String fileName = pwdFilePath + userName + ".dat";

        // A missing or unreadable file throws here, before the try, so there is nothing open to
        // close yet.
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String pwd = null;
        String t = null;

        // Lines are whitespace-separated "server password". The first line whose first token
        // equals server (case-sensitive) wins, and later duplicates are ignored;
        // blank lines and lines without a password are skipped.
        try
        {
            while((t = br.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(t);
                if(st.countTokens() > 1 && server.equals(st.nextToken()))
                {
                    pwd = st.nextToken();
                    break;
                }
            }
        }
        finally
        {
            // Runs whether the scan finds a match, reaches end of file, or throws while reading.
            br.close();
        }
        // An empty file or one with no matching server ends here instead of connecting with a null
        // password.
        if(pwd == null)
        {
            throw new IOException("password not found for user " + userName +
                    " for server " + server);
        }
        return createConnection(server, data, userName, pwd);
    }

    /////////////////////////////////////////////////////////////////////////////
    // main method for test
    public static void main(String[] args)
    {
        // Exits with status 1 before opening anything when no property file path is given.
        if(args.length == 0)
        {
            System.out.println(
                    "ERROR: Missing argument. USAGE: java MSSQLConnection "
                            + "propertyfile");
            System.exit(1);
        }

        try
        {
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));

            String user = null;
            String password = null;
            String server = null;
            String data = null;
            Connection c = null;

            ConnectionFactory dbc = MSSQLConnection.getInstance();

            // A user property selects explicit credentials, making password, server and database
            // mandatory; without it only server and database are required, and the password comes
            // from the per-user file.
            if((user = prop.getProperty("user")) != null)
            {
                if((password = prop.getProperty("password")) == null)
                {
                    System.out.println("ERROR: Missing property: password");
                    System.exit(1);
                }
                if((server = prop.getProperty("server")) == null)
                {
                    System.out.println("ERROR: Missing property: server");
                    System.exit(1);
                }
                if((data = prop.getProperty("database")) == null)
                {
                    System.out.println("ERROR: Missing property: database");
                    System.exit(1);
                }
                c = dbc.createConnection(server, data, user, password);
            }
            else
            {
                if((server = prop.getProperty("server")) == null)
                {
                    System.out.println("ERROR: Missing property: server");
                    System.exit(1);
                }
                if((data = prop.getProperty("database")) == null)
                {
                    System.out.println("ERROR: Missing property: database");
                    System.exit(1);
                }
                c = dbc.createConnection(server, data);
            }

            DatabaseMetaData dmd = c.getMetaData();
            // All four filters are null, which asks for every table visible to this login,
            // whatever its catalog, schema or type.
            ResultSet rs = dmd.getTables(null, null, null, null);

            while(rs.next())
            {
                System.out.println("INFO: " + rs.getString("TABLE_NAME"));
            }
        }
        catch(Exception ex)
        {
            // Any failure, including a RuntimeException from createConnection, is printed and main
            // then returns normally.
            ex.printStackTrace();
        }
    }
}
