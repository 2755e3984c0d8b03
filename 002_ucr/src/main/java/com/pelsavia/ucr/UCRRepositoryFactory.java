package com.pelsavia.ucr;

import com.pelsavia.ucr.cmis.CmisContentRepositoryImpl;
import com.pelsavia.ucr.oracle.RIDCFoldersOracleContentRepositoryImpl;
import com.pelsavia.ucr.securefiles.SecureFilesRepositoryImpl;
import com.pelsavia.ucr.sharepoint.SharepointContentRepositoryImpl;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The Class UCRRepositoryFactory.
 *
 * Overview: Factory that is used to make instances of the various types of
 * Universal Content Repositories that can be utilized within the UCR package.
 */
public class UCRRepositoryFactory {

  /** The session used to create the repository. */
  private UCRSession            session;

  /**
   * Create a Content Repository based on the key provided.
   *
   * @param key
   *          the key
   * @return the universal content repository
   * @throws UniversalContentRepositoryException
   *           if the the key provided does not correspond to a known repository
   */
  public UniversalContentRepository createRepository(RepositoryType key)
      throws UniversalContentRepositoryException {

    UniversalContentRepository repository = null;
    // A null key throws NullPointerException from the switch. An unlisted key throws the
    // repository exception rather than returning null.
    switch (key) {

      case ORACLE:
        // Only this branch uses the factory's session; the other repositories are returned without
        // init.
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

      default:
        throw new UniversalContentRepositoryException(
            "The specified key " + key
                + ", does not correspond to any known repository.");
    }
    return repository;
  }

  /**
   * Creates the Oracle repository, initializes it with the current session and
   * fetches its repository root before returning it.
   *
   * @return the oracle content repository impl
   * @throws UniversalContentRepositoryException
   *           the universal content repository exception
   */
  private UniversalContentRepository getOracleContentRepositoryImpl()
      throws UniversalContentRepositoryException {

    // init must run before getRepositoryRoot. The session is whatever createSession or setSession
    // last stored, or null if neither ran. The root is fetched only for its effect; the result is
    // dropped.
    UniversalContentRepository service = new RIDCFoldersOracleContentRepositoryImpl();
    service.init(session);
    service.getRepositoryRoot(session);
    return service;
  }

  /**
   * Create a new Session for a repository based on the key provided. The new
   * session also becomes the session used by this factory.
   *
   * @param key
   *          the key
   * @return the new session
   * @throws UniversalContentRepositoryException
   *           if the the key provided does not correspond to a known repository
   */
  public UCRSession createSession(RepositoryType key)
      throws UniversalContentRepositoryException {

    // The session is replaced before the key is checked, so an unknown key still leaves the
    // factory holding a new empty session.
    session = new UCRSession();
    // Every known key yields the same empty session; the switch only validates the key.
    switch (key) {

      case ORACLE:
        break;

      case CMIS:
        break;

      case ORACLEDATABASE:
        break;

      case SHAREPOINT:
        break;

      default:
        throw new UniversalContentRepositoryException(
            "The specified key " + key
                + ", does not correspond to any known repository.");
    }
    return session;
  }

  /**
   * Set the session for the underlying repository.
   *
   * @param session
   *          the new session
   */
  public void setSession(UCRSession session) {
    this.session = session;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
