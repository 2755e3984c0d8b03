package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRLogger;

import org.apache.jackrabbit.core.journal.MSSqlDatabaseJournal;

/**
 * Setters pass their values through CredentialDecryptor before handing them to the journal. If
 * decryption throws, only a log entry is made.
 */
public class PrmMSSqlDatabaseJournal extends MSSqlDatabaseJournal {

    @Override
    public void setUser(String user) {
        try {
            // When decrypt throws, super.setUser is never called and the previous value stays in
            // place.
            super.setUser(PasswordCodec.decrypt(user));
        } catch (Exception e) {
            UCRLogger.getLog().error("Failed to decrypt jackrabbit database user ", e);
        }
    }
    
    @Override    
    public void setPassword(String password) {
        try {
            super.setPassword(PasswordCodec.decrypt(password));
        } catch (Exception e) {
            UCRLogger.getLog().error("Failed to decrypt jackrabbit database password ", e);
        }
    }
}
