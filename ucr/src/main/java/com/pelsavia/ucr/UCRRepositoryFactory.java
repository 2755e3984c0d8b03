/*
 * Builds a repository for a RepositoryType and keeps the session that the Oracle path needs.
 * createSession stores a new UCRSession and setSession stores a caller's one. createRepository for
 * ORACLE then initialises its repository with that stored session, so one of those two calls
 * should come first. The other types are only constructed, with no init call.
 */
package com.pelsavia.ucr;

import com.pelsavia.ucr.cmis.CmisContentRepositoryImpl;
import com.pelsavia.ucr.jcr.jackrabbit.JackrabbitImpl;
import com.pelsavia.ucr.objectstore.ObjectStoreRepositoryImpl;
import com.pelsavia.ucr.oracle.RIDCFoldersOracleContentRepositoryImpl;
import com.pelsavia.ucr.securefiles.SecureFilesRepositoryImpl;
import com.pelsavia.ucr.sharepoint.SharepointContentRepositoryImpl;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Used to create the appropriate instance of a {@link UniversalContentRepository}
 * depending on the type of repository that the user is accessing.
 */
public class UCRRepositoryFactory {
  
  /**
   * Shared by createSession, setSession and the Oracle branch of createRepository; it stays null
   * until one of the first two runs.
   */
  private UCRSession session;

  /**
   * @param key
   * @return
   * @throws UniversalContentRepositoryException
   */
  public UniversalContentRepository createRepository(RepositoryType key) throws UniversalContentRepositoryException {
    UniversalContentRepository repository = null;

    switch (key) {
      case ORACLE:
        repository = getOracleContentRepositoryImpl();
        break;
      case CMIS:
        repository = new CmisContentRepositoryImpl();
        break;
      case ORACLEDATABASE:
        repository = new SecureFilesRepositoryImpl();
        break;
      case SHAREPOINT:
        repository = new SharepointContentRepositoryImpl();
        break;
      case OBJECTSTORE:
        repository = new ObjectStoreRepositoryImpl();
        break;
      case JACKRABBIT:
        repository = new JackrabbitImpl();
        break;
      default:
        // Reached only by an enum constant not listed above; a null key fails at the switch with a
        // NullPointerException instead.
        throw new UniversalContentRepositoryException("The specified key " + key + ", does not correspond to any known repository.");
    }

    return repository;
  }

  /**
   * @return
   * @throws UniversalContentRepositoryException
   */
  private UniversalContentRepository getOracleContentRepositoryImpl() throws UniversalContentRepositoryException {
    UniversalContentRepository service = new RIDCFoldersOracleContentRepositoryImpl();
    service.init(this.session);
    // The returned root is discarded; the call makes a failed repository connection throw here, at
    // creation time.
    service.getRepositoryRoot(this.session);
    return service;
  }

  /**
   * @param key
   * @return
   * @throws UniversalContentRepositoryException
   */
  public UCRSession createSession(RepositoryType key) throws UniversalContentRepositoryException {
    // The stored session is replaced before the key is checked, so the previous session is lost
    // even when this method throws.
    session = new UCRSession();
    switch (key) {
      case ORACLE:
      case CMIS:
      case ORACLEDATABASE:
      case SHAREPOINT:
      case OBJECTSTORE:
      case JACKRABBIT:
        return session;
    }
    throw new UniversalContentRepositoryException("The specified key " + key + ", does not correspond to any known repository.");
  }

  /**
   * @param session
   *          the session to set
   */
  public void setSession(UCRSession session) {
    this.session = session;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

}
