package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import org.apache.jackrabbit.core.journal.MSSqlDatabaseJournal;

/**
 * Setters pass their values through PasswordCodec before handing them to the journal. A
 * failure is logged and rethrown, so the journal is not configured with missing credentials.
 */
public class PrmMSSqlDatabaseJournal extends MSSqlDatabaseJournal {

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
}
