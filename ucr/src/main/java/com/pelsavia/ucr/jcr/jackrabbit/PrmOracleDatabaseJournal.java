/*
 * Oracle database journal whose user and password setters pass their values through
 * PasswordCodec.decrypt before storing them. Its getConnection builds a JDBC connection from the
 * stored URL and those decrypted credentials.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.jackrabbit.core.journal.OracleDatabaseJournal;

/**
 * Credentials are passed through PasswordCodec before the journal stores them. A decryption
 * failure is logged and rethrown, so the journal is not configured with missing credentials.
 */
public class PrmOracleDatabaseJournal extends OracleDatabaseJournal {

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
            super.setPassword(PasswordCodec.decrypt(password));
        } catch (Exception e) {
            UCRLogger.getLog().error("Failed to decrypt jackrabbit database password ", e);
            throw new IllegalArgumentException("Failed to decrypt jackrabbit database password", e);
        }
    }

    /**
     * No driver class is loaded here, so a driver for the URL must already be registered with
     * DriverManager, or the connect call throws SQLException.
     */
    public Connection getConnection() throws SQLException {
        String url = getUrl();
        new DatabaseURLParser(url);
        
        // for non-embedded DB
        Properties p = new Properties();
        // Properties rejects null values, so both setters must have run before a connection is
        // requested.
        p.put("user", getUser());
        p.put("password", getPassword());
 
        return DriverManager.getConnection(url, p);        
    }
}
