/*
 * Supplies a private key as a fresh byte stream on each get call, so each consumer can read it
 * from the start. The key is read from a classpath resource or set directly as a string.
 */
package com.pelsavia.ucr.objectstore;

import com.google.common.base.Supplier;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

public class SimplePrivateKeySupplier implements Supplier<InputStream> {
    private String m_privateKey;
    
    /**
     * The path is resolved against this class's package unless it starts with "/". Lines are
     * rejoined with "\n", so a trailing newline is dropped.
     */
    public void setPrivateKeyPath(String filePath) throws IOException {
        try (InputStream is = this.getClass().getResourceAsStream(filePath);
                BufferedReader buf = new BufferedReader(new InputStreamReader(is));) {
            m_privateKey = buf.lines().collect(Collectors.joining("\n"));
        }
    }
    
    public void setPrivateKey(String key) {
        m_privateKey = key;
    }

    @Override
    public InputStream get() {
        return new ByteArrayInputStream(m_privateKey.getBytes());
    }
}
