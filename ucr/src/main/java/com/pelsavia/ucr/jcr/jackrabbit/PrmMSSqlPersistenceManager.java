/*
 * Extends the SQL Server bundle persistence manager from Jackrabbit so that the configured user
 * and password pass through PasswordCodec.decrypt, and only the decrypted text reaches the
 * superclass setters.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import org.apache.jackrabbit.core.persistence.bundle.MSSqlPersistenceManager;

/**
 * Credentials are passed through PasswordCodec. A decryption failure is logged, and the
 * setter throws an IllegalArgumentException.
 */
public class PrmMSSqlPersistenceManager extends MSSqlPersistenceManager {

    @Override
    public void setUser(String user) {
        try {
            // If decrypt throws anything, checked or unchecked, super.setUser is skipped, so
            // nothing new is stored for the user.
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
            // The original exception is kept as the cause so the caller can see the decryption
            // error.
            throw new IllegalArgumentException("Failed to decrypt jackrabbit database password", e);
        }
    }
}
