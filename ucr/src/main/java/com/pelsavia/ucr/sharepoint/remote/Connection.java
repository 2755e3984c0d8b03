package com.pelsavia.ucr.sharepoint.remote;

/**
 * Interface common to all types of Sharepoint connections. Each 
 * implementation connects to a specific Sharepoint service or component.
 */
public interface Connection
{
	/**
	 * These are lookup keys for connection attributes, not values; callers must supply attributes
	 * under exactly these strings.
	 */
	static final public String HOST_ATTR_NAME = "host";           		 		 /* key to get the host name. */
	static final public String DOMAIN_ATTR_NAME = "domain";       		 		 /* key to get the domain name. */
	
	static final public String SHAREPOINT_WORKSPACE_URL = "URL";             	/* key to get the sharepoint workspace url with which the connection should be made. */
	/**
	 * This is separate from the workspace URL. It points at the Web Services extension endpoint
	 * rather than at the site itself.
	 */
	static final public String WSFPRPC_SERVER_URL = "WSURL";             		 /* key to get the Web Services extension server url. 
	                                                                             For example: http://machine:port/_vti_bin/_vti_aut/WS_FPRPC.asmx?wsdl */ 
	static final public String REPOSITORY_ROOT_URL = "REPOSITORY_ROOT_URL";      /* key to get the repository root from which all directories that will be accessed through 
                                                                                     this connection and its session will be mapped. For example, with
                                                                                     a sharepoint site name /sites/site1 and a document library name doclib81 any call
                                                                                     to get a directory with a relative path example/one will be attempted to be found on
                                                                                     http://host:port/sites/site1/doclib81/example/one */

	/**
	 * To disconnect from the sharepoint server.
	 */
	public void disconnect();
}
