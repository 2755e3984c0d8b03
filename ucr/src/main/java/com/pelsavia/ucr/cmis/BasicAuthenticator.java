package com.pelsavia.ucr.cmis;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request with the given user name and password.
 */
public class BasicAuthenticator extends Authenticator
{
    private final String m_username;
    private final String m_password;

    /**
     * @param username the user name
     * @param password the password; null stands for an empty one
     */
    public BasicAuthenticator(String username, String password)
    {
        m_username = username;
        m_password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(m_username,
                (m_password == null) ? new char[0] : m_password.toCharArray());
    }
}
