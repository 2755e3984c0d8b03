package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UniversalContentRepositoryException;

import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

/**
 * To make JCR connections, some applications may need to inject 
 * the jcr credentials which are dependent on an application
 * installation or an embedded environment
 *
 */
public interface LoginService {
	Session login(SimpleCredentials jcrCredentials) throws UniversalContentRepositoryException;
}
