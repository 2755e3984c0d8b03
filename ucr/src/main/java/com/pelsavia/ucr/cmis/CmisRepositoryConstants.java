package com.pelsavia.ucr.cmis;

/**
 * Keys looked up in the repository configuration. CMIS_REPOSITORY_NAME selects the repository by
 * name, compared ignoring case.
 */
public class CmisRepositoryConstants
{
	//Default properties required for making a connection
	/**
	 * URL to connect to the Repository.
	 */
	public static final String CMIS_WEBSERVICE_URL = "WebServiceURL";
	/**
	 * User who can connect to the repository.
	 */
	public static final String CMIS_USERNAME = "User";
	public static final String CMIS_LOGINNAME = "LoginName";
	public static final String CMIS_PASSWORD = "Pass";
	/**
	 * The name of the repository on the server.
	 */
	public static final String CMIS_REPOSITORY_NAME = "RepositoryName";
	
	public static final String CMIS_DOCUMENT_HOME = "DocumentHome";
	public static final String CMIS_RECENT_DOCUMENTS = "RecentDocuments";
	public static final String LAST_ACCESSED_TIME = "LastAccessedTime";
	
	public static final String CMIS_IS_SINGLE_USER_MODE = "isSingleUserMode";

	/**
	 * Used both to split and to build repository paths. CmisRepositoryPathHelper turns backslashes
	 * into this separator.
	 */
	public static final String PATH_SEPARATOR = "/";
	/**
	 * Base CMIS type ids for documents and folders.
	 */
	public static final String CMIS_OBJECT_DOCUMENT_DEFAULT = "cmis:document";
	public static final String CMIS_OBJECT_FOLDER_DEFAULT = "cmis:folder";
	
	public static final String CMIS_ATTRIBUTE_CHECKEDOUT_GUID = "CheckedOutGuid";
	
	public static final String CMIS_ATTRIBUTE_USERID = "UserId";
	public static final String CMIS_ATTRIBUTE_AUTHORID = "AuthorId";
	public static final String CMIS_ATTRIBUTE_PROJECTID = "ProjectId";
	public static final String CMIS_ATTRIBUTE_LOCAL_FILEPATH = "LocalFilePath";
	public static final String CMIS_ATTRIBUTE_TEMPLATE = "Template";
	
	private CmisRepositoryConstants()
	{
		// private so as not to be instantiated
	}
}
