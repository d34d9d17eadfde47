// STAND-IN for the driver interface of Sybase's jConnect (jconn3.jar), which no registry serves.
// It holds only the member that OPUS.DB.SybaseConnection calls. On a real host jconn3.jar takes
// its place.
package com.sybase.jdbcx;

import java.sql.Driver;

public interface SybDriver extends Driver
{
    public void setVersion(int version);
}
