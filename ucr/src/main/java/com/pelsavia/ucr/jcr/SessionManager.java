/*
 * Reference-counts repository sessions per UCRSession. addSession registers a user or bumps its
 * count, and getRepositorySession logs in through the LoginService on first use and caches the
 * result. removeRepositorySession decrements the count, and at one or less it drops the entry and
 * logs out. All map access is synchronized on the map itself. reinit forgets cached sessions so
 * the next call logs in again, and shutdown logs out everything, including the long-lived session.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

public class SessionManager 
{
	protected static final String EMPTY_STRING = "";
	
	private LoginService m_loginService = null;
	/**
	 * Logged out only by shutdown; setLongLivedSession ignores null, so it cannot clear this.
	 */
	private Session m_longLivedSession = null;
		
	/**
	 * The wrapper keeps the first UCRSession registered, and the count lives on that instance, not
	 * on equal keys passed in later.
	 */
	private Map<UCRSession, SessionWrapper> m_sessionMap = 
		new HashMap<UCRSession, SessionWrapper>();
	
	private class SessionWrapper
	{
		UCRSession ucrSession = null;
		Session session = null;
		
		public SessionWrapper(UCRSession crSession, Session session)
		{
			ucrSession = crSession;
			this.session = session;
		}
	}
	
	public SessionManager(LoginService login)
	{
		m_loginService = login;
	}
	
	public void setLongLivedSession(Session session)
	{
		if (session != null)
		{
			m_longLivedSession = session;
		}
	}
	
	public void addSession(UCRSession crSession) 
	{
		synchronized (m_sessionMap)
		{
			SessionWrapper sw = new SessionWrapper(crSession, null);
			SessionWrapper existingSession = null;
			
			try 
			{
				existingSession = m_sessionMap.get(crSession);
			} 
			catch (Exception e) 
			{
				existingSession = null;
				UCRLogger.getLog().error(
					"An exception occurred when attempting to retrieve a session from CRSessionManager."); 
			}
			if (existingSession == null) 
			{
				crSession.setSessionCount(1);
				m_sessionMap.put(crSession, sw);
			} 
			else 
			{
				existingSession.ucrSession.setSessionCount(
					existingSession.ucrSession.getSessionCount() + 1);
			}
		}
	}

	public Session getRepositorySession(
		UCRSession crSession) throws UniversalContentRepositoryException {
		try 
		{
			Session session = null;
			SessionWrapper sw = null;

			synchronized (m_sessionMap)
			{
				sw = m_sessionMap.get(crSession);
				if (sw == null) 
				{
					throw new UniversalContentRepositoryException(
						"Failed to login user " + crSession.getUserName());
				}
				session = sw.session;
				// First use after addSession or reinit logs in with the stored user name and
				// password and caches the session.
				if (session == null) 
				{
					String pw = sw.ucrSession.getPassword();
					char[] pwChars;
					// A null or empty password becomes an empty char array.
					if (null != pw && pw.length() > 0)
					{
						pwChars = new char[pw.length()];
						pw.getChars(0, pwChars.length, pwChars, 0);
					}
					else 
					{
						pwChars = EMPTY_STRING.toCharArray();
					}
					// Login runs while holding the map lock, so other calls on this manager wait
					// for it.
					session = m_loginService.login(
						new SimpleCredentials(sw.ucrSession.getUserName(), pwChars));
					sw.session = session;
				}
			}
			return session;
		} 
		catch (Exception e) 
		{
			// This also rewraps the not-registered exception thrown above.
			throw new UniversalContentRepositoryException(
				"Failed to retrieve session for: " + crSession.getUserName(), e);
		}
	}

	public void removeRepositorySession(UCRSession crSession)
		throws UniversalContentRepositoryException
	{
		SessionWrapper sw = null;
		synchronized (m_sessionMap)
		{
			sw = m_sessionMap.get(crSession);
			if (sw != null) 
			{
				int sessionCount = sw.ucrSession.getSessionCount();
				// Example: a count of 3 becomes 2 and the session stays open; at 1 the entry is
				// removed and its session, if any, logged out.
				if (sessionCount > 1) 
				{
					sw.ucrSession.setSessionCount(sessionCount - 1);
				} 
				else 
				{
					m_sessionMap.remove(crSession);
					if (sw != null && sw.session != null) 
					{
						sw.session.logout();
					}
				}
			}
		}
	}


	public void reinit() throws UniversalContentRepositoryException
	{
		// Forget the cached repository sessions so they are logged in again on next use.
		List<Session> activeSessions = new ArrayList<Session>();
		// Sessions are detached under the lock and logged out after it; registrations and counts
		// stay.
		synchronized (m_sessionMap)
		{
			for(SessionWrapper sw : m_sessionMap.values())
			{
				if (sw.session != null)
				{
					activeSessions.add(sw.session);
					sw.session = null;
				}
			}
		}
		for (Session s : activeSessions)
		{
			s.logout();
		}
	}

	public void shutdown() 
	{
		synchronized (m_sessionMap)
		{
			for(SessionWrapper sw : m_sessionMap.values())
			{
				if (sw.session != null)
				{
					sw.session.logout();
				}
			}
			m_sessionMap.clear();
			if (m_longLivedSession != null)
			{
				m_longLivedSession.logout();
			}
		}
	}
}
