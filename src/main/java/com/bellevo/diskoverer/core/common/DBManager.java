/*
 * Hands out JDBC connections for a named client, choosing per client between a direct driver
 * connection and a container-managed data source. The eager singleton is the only way in;
 * getConnection delegates to createConnection, which reads client-prefixed keys from
 * ResourceReader's default property set. Class-loading, naming and SQL failures are printed and
 * come back as a null connection, so callers must check for null.
 */
package com.bellevo.diskoverer.core.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DBManager
{
    private static final DBManager dbInstance = new DBManager();
    
    Logger log = null;

    public static DBManager getInstance()
    {
        return dbInstance;
    }

    public Connection getConnection(String client) throws Exception
    {
        return createConnection(client);
    }

    private DBManager()
    { // private constructor singleton class

        // get an instance of Logger Object for Logging
        // Print Messages and Exceptions.
        try
        {
            log = Logger.getLogger(DBManager.class.getName());
        }
        catch (Exception ex)
        {
            log.severe("Error in creating DBConnecion : " + ex.getMessage());
        }
    }

    private Connection createConnection(String client)
    {
        try
        {
            // Keys are the client name plus a suffix, e.g. client "x" reads xDataBase, xDbUrl,
            // xDbUser, xDbPasswd and xDbDriver. Only the exact value "remote" takes the driver
            // path. A missing xDataBase key makes equals throw, and that exception is not among
            // those caught below.
            if (ResourceReader.getInstance().getValue(client + "DataBase").equals("remote"))
            {
            	String url = ResourceReader.getInstance().getValue(client + "DbUrl"); 
                String userName = ResourceReader.getInstance().getValue(client + "DbUser");
                String passwd = ResourceReader.getInstance().getValue(client + "DbPasswd");
                
                // Construct the Connection info
                Properties props = new Properties();
               
                props.setProperty("user", userName);
                props.setProperty("password", passwd);
                // Loading the driver class by name registers it with DriverManager before the
                // connection is requested.
                Class.forName(ResourceReader.getInstance().getValue(client + "DbDriver"));
                
                return DriverManager.getConnection(url, props);
            }
            // Every non-remote client gets a connection from the same data source in the
            // container's environment naming context, whatever its name.
            Context ctx = new InitialContext();
            if (ctx == null)
                throw new NamingException("No Context found");
            DataSource ds = (DataSource) ctx.lookup("java:comp/env/jdbc/postgres");
            if (ctx == null)
                throw new NamingException("Lookup failed");
            return ds.getConnection();
        }
        catch (ClassNotFoundException clnfex)
        {
            clnfex.printStackTrace();
            return null;
        }
        catch (NamingException nex)
        {
            nex.printStackTrace();
            return null;
        }
        catch (SQLException sqlex)
        {
            sqlex.printStackTrace();
            return null;
        }
    }
}
