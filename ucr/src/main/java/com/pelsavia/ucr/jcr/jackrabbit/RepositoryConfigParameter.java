package com.pelsavia.ucr.jcr.jackrabbit;

/**
 * The settings JackrabbitImpl gathers from the session for RepositoryConfigBuilder.
 */
class RepositoryConfigParameter
{
	String workspaceName;
	String dbUrl;
	String dbUser;
	String dbPassword;
	String inputRepoHome;
	String dbId;
	String cfgxmlurl;
	String cfgxslurl;
	String repoHomePath;
	String searchConfigPath;
	boolean enableConnectionPooling;
	boolean useDbPersistence;
	boolean checkForChildOnDelete;
	int maxNumConnections;
}
