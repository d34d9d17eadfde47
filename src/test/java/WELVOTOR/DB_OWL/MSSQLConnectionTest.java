/*
 * Runs the shared factory tests on the MSSQL singleton and its main, with H2 on 1433.
 */
package WELVOTOR.DB_OWL;

public class MSSQLConnectionTest extends ConnectionFactoryTest
{
    ///////////////////////////////////////////////////////////////////////////////
    public MSSQLConnectionTest()
    {
        super(1433, MSSQLConnection.getInstance(), MSSQLConnection::main);
    }
}
