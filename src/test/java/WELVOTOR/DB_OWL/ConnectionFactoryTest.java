/*
 * Before each test an H2 TCP server starts on the subclass's port, with a fresh database in a
 * JUnit temporary folder holding one table and a login whose password only the password file
 * gives. The tests switch user.name to that login and restore it afterwards, and they delete the
 * password file at a fixed path. Because of this process-wide state and the fixed port, these
 * tests must not run in parallel. runMain feeds main a properties file and captures its output,
 * and the other tests call the factory directly.
 */
package WELVOTOR.DB_OWL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Consumer;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jobs of one ConnectionFactory singleton and its main, run against H2's TCP server standing
// in for the database server on the factory's port. Each factory's test class extends this one.

public abstract class ConnectionFactoryTest
{
    /**
     * The tests rely on the factory finding this file through user.name, which startServer sets to
     * this login; startServer creates the parent directory, but only the tests that need the file
     * write it.
     */
    private static final String login = "backendtest";
    private static final Path pwdFile = Paths.get("/usr/local/sybase/stbin", login + ".dat");

    private final int port;
    private final ConnectionFactory factory;
    private final Consumer<String[]> main;
    private Server server;
    /**
     * Holds user.name as it was before the test, so stopServer can put it back.
     */
    private String userName;

    @TempDir
    Path dir;

    ///////////////////////////////////////////////////////////////////////////////
    protected ConnectionFactoryTest(int port, ConnectionFactory factory, Consumer<String[]> main)
    {
        this.port = port;
        this.factory = factory;
        this.main = main;
    }

    ///////////////////////////////////////////////////////////////////////////////
    @BeforeEach
    void startServer() throws Exception
    {
        // -ifNotExists lets the first remote connection create the database in the temporary
        // folder; the port is fixed, so two tests on one port cannot overlap.
        server = Server.createTcpServer("-tcpPort", "" + port, "-ifNotExists",
                "-baseDir", dir.toString()).start();
        // The user that creates an H2 database becomes its administrator, which is what makes
        // owner/secret a valid login.
        try(Connection c = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + port + "/ops",
                "owner", "secret"); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE ORDERS(ID INT)");
            // The password files that the tests write give filepass for localhost, so only the
            // matching line of the file lets this login in.
            s.execute("CREATE USER " + login + " PASSWORD 'filepass' ADMIN");
        }
        userName = System.getProperty("user.name");
        System.setProperty("user.name", login);
        Files.createDirectories(pwdFile.getParent());
    }

    ///////////////////////////////////////////////////////////////////////////////
    @AfterEach
    void stopServer() throws IOException
    {
        System.setProperty("user.name", userName);
        Files.deleteIfExists(pwdFile);
        server.stop();
    }

    ///////////////////////////////////////////////////////////////////////////////
    private String runMain(String properties) throws IOException
    {
        Path file = dir.resolve("test.properties");
        Files.writeString(file, properties);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush sends main's output to the buffer without an explicit flush; the finally block
        // restores the stream even when main throws.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            main.accept(new String[] {file.toString()});
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Test
    void mainListsTablesWithGivenLogin() throws IOException
    {
        String out = runMain("user=owner\npassword=secret\nserver=localhost\ndatabase=ops\n");
        // H2 keeps unquoted names in upper case, so the table is listed as ORDERS.
        assertTrue(out.contains("INFO: ORDERS\n"), out);
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Test
    void mainTakesFirstPasswordLineOfServer() throws IOException
    {
        // The file's server names are case-sensitive and only the first matching line counts;
        // blank lines and lines without a password are skipped.
        Files.writeString(pwdFile,
                "LOCALHOST wrong\n\nlocalhost\nlocalhost filepass\nlocalhost wrong\n");
        // With no user or password in the properties, the login must come from user.name and the
        // password from the file.
        String out = runMain("server=localhost\ndatabase=ops\n");
        assertTrue(out.contains("INFO: ORDERS\n"), out);
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Test
    void passwordFileWithoutServerLineIsRefused() throws IOException
    {
        Files.writeString(pwdFile, "other filepass\n");
        // The two-argument form takes its login and password from the file rather than from its
        // caller.
        IOException ex = assertThrows(IOException.class,
                () -> factory.createConnection("localhost", "ops"));
        assertEquals("password not found for user " + login + " for server localhost",
                ex.getMessage());
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Test
    void wrongPasswordIsRefusedByDatabase()
    {
        // SQLState 28000 means invalid authorization; the factory must wrap H2's refusal in a
        // RuntimeException whose message keeps that code.
        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> factory.createConnection("localhost", "ops", "owner", "wrong"));
        assertTrue(ex.getMessage().contains("28000"), ex.getMessage());
    }
}
