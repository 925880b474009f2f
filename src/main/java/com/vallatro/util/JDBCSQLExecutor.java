/*
 * Runs a query described by a DBSQLAccessor over JDBC: a lazily built singleton reads connection
 * settings from /jdbc.properties once, then each executeCursorSelect call opens its own
 * connection, lets the accessor supply the SQL and bind values, and appends one inflated object
 * per row to the caller's Vector.
 */
package com.vallatro.util;

import com.vallatro.accessor.DBSQLAccessor;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class JDBCSQLExecutor
{
    private static JDBCSQLExecutor instance;

    private Properties settings = new Properties();

    /**
     * If the constructor throws, instance stays null and the next call tries to load the settings
     * again.
     */
    public static synchronized JDBCSQLExecutor getInstance() throws Exception
    {
        if (instance == null)
        {
            instance = new JDBCSQLExecutor();
        }
        return instance;
    }

    private JDBCSQLExecutor() throws Exception
    {
        InputStream in = JDBCSQLExecutor.class.getResourceAsStream("/jdbc.properties");
        if (in == null)
        {
            throw new Exception("JDBCSQLExecutor: jdbc.properties not found on the classpath");
        }
        try
        {
            settings.load(in);
        }
        finally
        {
            in.close();
        }
    }

    public void executeCursorSelect(DBSQLAccessor accessor, Object whereBO, Object businessObject, int maxRows, Vector results) throws Exception
    {
        // The keys url, user and password must be in the properties file; the finally block closes
        // this connection whether or not the query succeeds.
        Connection conn = DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
        try
        {
            PreparedStatement stmt = conn.prepareStatement(accessor.getStmt());
            // Per JDBC, 0 means no row limit.
            stmt.setMaxRows(maxRows);
            accessor.setStmtValues(stmt, whereBO, businessObject);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                // Rows are appended, so anything already in the caller's Vector is kept.
                results.add(accessor.inflateBusinessObject(rs));
            }
            rs.close();
            stmt.close();
        }
        finally
        {
            conn.close();
        }
    }
}
