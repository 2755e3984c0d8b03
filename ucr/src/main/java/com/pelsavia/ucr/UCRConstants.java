package com.pelsavia.ucr;

/**
 * Property names and configuration keys shared by the repository implementations.
 */
public class UCRConstants {
	
	//Prm- Properties that start with this value will be persisted to the document level 
	//on versions of the document.
	public static final String PRM_DOCUMENT_PREFIX = "Prm-Document-";
	
	//Prm- Properties that start with this value will be persisted to each folder in the path.
	public static final String PRM_FOLDER_PREFIX = "Prm-Folder-";

	/**
	 * Keys whose values are stored on content and read back through UCRContent.getProperty.
	 */
	public static final String PRM_URL        = "url";
	public static final String PRM_DB_USER_NAME    = "dbUserName";
	public static final String PRM_DB_USER_PASSWORD = "dbUserPassword";
	public static final String PRM_LOCAL_FILEPATH = "LocalFilePath";    //Path to file that corresponds to this underlying document
	public static final String PRM_AUTHOR_USER_ID = "AuthorId";         //User id of the user that created the document. 
	/**
	 * Stored as a decimal string of a long; LastAccessTimeDecendingComparator parses it with
	 * Long.valueOf.
	 */
	public static final String PRM_LAST_ACCESSED_TIME = "LastAccessedTime";
	public static final String PRM_WORKFLOW_ID = "WorkflowId";
	public static final String PRM_WORKFLOW_STATUS = "WorkflowStatus";
	public static final String PRM_DELETE_ACCOUNT  = "DeleteAccount";
	
	
	/**
	 * Configuration keys for the Jackrabbit setup.
	 */
	public static final String JCR_WORKSPACE_NAME = "workspaceName";
	public static final String JCR_REPOSITORY_HOME = "repositoryHome";
	public static final String JCR_DB_ID          = "dbId";
	public static final String JCR_ENABLE_CONNECTION_POOL = "enableConnectionPool";
	public static final String JCR_MAX_NUM_CONNECTIONS = "maxNumConnections";
	public static final String JCR_TABLESPACE_NAME = "tablespaceName";
    
	/**
	 * Resource names for the Jackrabbit configuration and search index files.
	 */
	public static final String JCR_CONFIG_XML_URL = "jackrabbit_config.xml";
	public static final String JCR_CONFIG_XSL_URL = "jackrabbit_config.xsl";
	public static final String JCR_SEARCH_CONFIG_XML_URL = "jackrabbit_search_index_config.xml";

	//Prevents the UCR from making jcr:child authorization checks when checking a UCR out or
	//moving a UCR.
	public static final String JCR_CHECK_FOR_CHILD_ON_DELETE = "checkForChildOnDelete";
	
    //When set during the construction of the Jackrabbit implementation, a checkIn
    //changes the document owner to the user checking in.
    public static final String JCR_LEGACY_OVERRIDE_AUTHOR_ON_CHECKIN = "jcrLegacyOverrideOnCheckIn";
}
