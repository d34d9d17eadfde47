/*
 * Runs the shared factory tests on the Sybase singleton and its main, with H2 listening on 9992.
 */
package OPUS.DB;

import WELVOTOR.DB_OWL.ConnectionFactoryTest;

public class SybaseConnectionTest extends ConnectionFactoryTest
{
    ///////////////////////////////////////////////////////////////////////////////
    public SybaseConnectionTest()
    {
        super(9992, SybaseConnection.getInstance(), SybaseConnection::main);
    }
}
