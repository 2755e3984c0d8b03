package com.pelsavia.ucr;

import com.pelsavia.ucr.jcr.jackrabbit.JackrabbitImpl;
import com.pelsavia.ucr.oracle.OracleContentRepositoryImpl;
import com.pelsavia.ucr.sharepoint.SharepointContentRepositoryImpl;

/**
 * <p>The UCRRepositoryFactory class is the point to get various types of concrete repositories.
 * It is responsible for their constructions. To create a repository instance you need to specify one type key 
 * as defined in UCRRepositoryFactory, 
 * for example:
 * <li>UCRRepositoryFactory.getInstance().createRepository( UCRRepositoryFactory.JACKRABBIT );</li>
 * <li>UCRRepositoryFactory.getInstance().createRepository( UCRRepositoryFactory.ORACLE );</li></p>
 * 
 * 
 */
public class UCRRepositoryFactory
{
    public static final String ORACLE = "UCROracle";
    public static final String JACKRABBIT = "UCRJackRabbit";
    public static final String SHARE_POINT = "UCRSharePoint";
    
	/**
	 * Created lazily by getInstance.
	 */
	private static UCRRepositoryFactory instance;
	
	/**
	 * Private constructor: this mandates the singleton pattern.
	 */
	private UCRRepositoryFactory()
	{
	}
	
	/**
	 * Gets the singleton instance. Will always return the same instance within the current JVM.
	 * @return The factory instance.
	 */
	public static synchronized UCRRepositoryFactory getInstance()
	{
		if (instance == null)
		{
			instance = new UCRRepositoryFactory();
		}
		return instance;
	}
	
	/**
	 * <p>Standard method to create a new repository.
	 * 
	 * @param repositoryKey - the key of the repository as defined in UCRRepositoryFactory, must be specified!
	 * 
	 * @return a UniversalContentRepository for the repositoryKey specified, never NULL.
	 * @throws UniversalContentRepositoryException if the repositoryKey specified doesn't correspond to a known repository.
	 * */
	public UniversalContentRepository createRepository( String repositoryKey ) throws UniversalContentRepositoryException
	{
	    UniversalContentRepository repository = null;
		
	    // Keys match exactly and case-sensitively; a null key reaches the exception and prints as
	    // "null".
	    if( ORACLE.equals( repositoryKey ) )
	    	repository = new OracleContentRepositoryImpl();
	    else if( JACKRABBIT.equals( repositoryKey ) )
	    	repository = new JackrabbitImpl();
	    else if( SHARE_POINT.equals( repositoryKey ) )
	    	repository = new SharepointContentRepositoryImpl();
	    else
			throw new UniversalContentRepositoryException( "The specified key " + repositoryKey + ", does not correspond to any known repository." );
		
		return repository;
	}
	
	public UCRSession createSession( String repositoryKey ) throws UniversalContentRepositoryException
	{
        // The session is built before the key check and discarded if the key is unknown.
        UCRSession session = new UCRSession();
		
        // The key is only checked here: the returned session holds nothing from it, so every valid
        // key yields the same kind of session.
        if ( !ORACLE.equals( repositoryKey ) && !JACKRABBIT.equals( repositoryKey ) && !SHARE_POINT.equals( repositoryKey ) )
		{
            throw new UniversalContentRepositoryException( "The specified key " + repositoryKey + ", does not correspond to any known repository." );
		}
		
		return session;
	}

	
	
}
