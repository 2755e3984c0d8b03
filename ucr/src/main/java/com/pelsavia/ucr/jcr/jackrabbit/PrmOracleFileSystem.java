/*
 * Oracle file system with the same decrypting credential setters and self-built JDBC connection as
 * the MSSQL file system above. The setters store decrypted values, and getConnection reads them
 * back.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.jackrabbit.core.fs.db.OracleFileSystem;

public class PrmOracleFileSystem extends OracleFileSystem{

    @Override
    public void setUser(String user) {
        try {
            super.setUser(PasswordCodec.decrypt(user));
        } catch (Exception e) {
            UCRLogger.getLog().error("Failed to decrypt jackrabbit database user ", e);
            throw new IllegalArgumentException("Failed to decrypt jackrabbit database user", e);
        }
    }
    
    @Override    
    public void setPassword(String password) {
        try {
            // The original exception is kept as the cause, so both the log and the thrown error
            // show why decryption failed.
            super.setPassword(PasswordCodec.decrypt(password));
        } catch (Exception e) {
            UCRLogger.getLog().error("Failed to decrypt jackrabbit database password ", e);
            throw new IllegalArgumentException("Failed to decrypt jackrabbit database password", e);
        }
    }

    public Connection getConnection() throws SQLException {
        String url = getUrl();
        
        new DatabaseURLParser(url);

        // for non-embedded DB
        Properties p = new Properties();
        p.put("user", getUser());
        p.put("password", getPassword());
        
        try {
            // Loading the driver class lets it register with DriverManager. A missing class is
            // only logged, and the connect call below then throws SQLException if no registered
            // driver accepts the URL.
            Class.forName(getDriver());
        } catch (ClassNotFoundException  e) {
            UCRLogger.getLog().error("Failed to load driver ", e);
        }
 
        return DriverManager.getConnection(url, p);        
    }
}
