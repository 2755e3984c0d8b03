/*
 * Extends Jackrabbit's database file system so that the configured user and password go through
 * PasswordCodec.decrypt before the base class stores them. getConnection then opens JDBC
 * connections itself from the stored URL, driver and credentials, so the setters must run before
 * any connection is requested.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.jackrabbit.core.fs.db.DbFileSystem;

public class PrmMSSqlFileSystem extends DbFileSystem {

    @Override
    public void setUser(String user) {
        try {
            // A decryption failure is logged and rethrown unchecked, so the base setter is never
            // called with a value that failed to decrypt.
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

    public Connection getConnection() throws SQLException {
        String url = getUrl();
        
        new DatabaseURLParser(url);

        // for non-embedded DB
        Properties p = new Properties();
        // These are the standard JDBC property keys, and Properties rejects null values, so both
        // credentials must have been set.
        p.put("user", getUser());
        p.put("password", getPassword());
        
        try {
            Class.forName(getDriver());
        } catch (ClassNotFoundException  e) {
            UCRLogger.getLog().error("Failed to load driver ", e);
        }
 
        return DriverManager.getConnection(url, p);        
    }
}
