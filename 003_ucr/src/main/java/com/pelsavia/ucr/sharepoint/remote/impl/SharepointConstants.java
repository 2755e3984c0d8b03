/*
 * Holds string constants shared by the SharePoint client code: endpoint paths, HTTP header names
 * and values, XML element and attribute names, server property names, placeholder tokens, date
 * patterns and search status values. The class has only static final fields and nothing to call.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

/**
 * Constants specific to the Sharepoint APIs.
 */
public class SharepointConstants
{
	/**
	 * Placeholder tokens in the $$NAME$$ form, matched as literal text;
	 * CONTENT_SEARCH_RESULTSET_PAGE_SIZE below uses the same form.
	 */
	public static final String DOCUMENT_LIBRARY_NAME_PLACEHOLDER = "$$LISTNAME$$";
	public static final String DOCUMENT_LIBRARY_UUID_PLACEHOLDER = "$$LISTUUID$$";
	public static final String PATH_SEPARATOR = "/"; /* folder path separator for Sharepoint WS-FPRPC service calls. */
	
	/**
	 * Server-relative service paths, each beginning with '/'.
	 */
	public static final String _VTI_BIN_LISTS_ASMX = "/_vti_bin/lists.asmx";
	public static final String UTF_8_CHARSET = "UTF-8";
	public static final String STR_AUTHOR_DLL_PATH 	="/_vti_bin/_vti_aut/author.dll";
    public static final String STR_VTI_RPC_PATH = "/_vti_bin/shtml.dll/_vti_rpc";
    public static final String STR_LEFT_ANGLE_BRACKET = "<";
    public static final String STR_PERIOD = ".";
    
    
    public static final String PROP_IS_CHECKED_OUT="vti_sourcecontroltimecheckedout";
    public static final String IS_FOLDER_NODE_TYPE="vti_dirlateststamp";
    
    public static final String OWS_ ="ows_";
    public static final String TEXT ="Text";
    public static final String FILE_REF ="FileRef";  
    public static final String _AUTHOR ="_Author"; 
    /**
     * Two-letter codes in SharepointObjectProperty's type-then-access form: for "TR" the first
     * letter 'T' maps to DATE and the second 'R' to READONLY, while "SR" gives STRING and
     * READONLY.
     */
    public static final String TIME_READ_ONLY ="TR";
    public static final String STRING_READ_ONLY ="SR";
    public static final String UNDERSCORE = "_";
    
    /**
     * Each value is the ows_ prefix joined to a field name; OWS__AUTHOR is "ows_" plus _AUTHOR
     * ("_Author"), which is why it has two underscores.
     */
    public static final String OWS_CREATED = "ows_Created";             
    public static final String OWS__AUTHOR = "ows__Author";            
    public static final String OWS_MODIFIED = "ows_Modified";           
    public static final String OWS_EDITOR = "ows_Editor";               
    public static final String OWS__UIVERSION_STRING = "ows__UIVersionString";
    public static final String OWS_SERVER_URL = "ows_ServerUrl";  
    public static final String OWS_ID = "ows_ID";            
   
    public static final String OWS_CHECKOUT_USER = "ows_CheckoutUser";
    
    
    public static final String ITEM_ID ="ItemId";
    public static final String LIST_ID = "ListId";
    public static final String Z_ROW= "z:row";
    public static final String DOCUMENT = "Document";
    public static final String QUERY_RESULT = "QueryResult";
    public static final String PROPERTIES = "Properties";
  
    
    /**
     * Header values (TEXT_XML_CHARSET_UTF_8, KEEP_ALIVE) and header names (SOAPACTION, CONNECTION,
     * CONTENT_TYPE, CONTENT_LENGTH) are separate constants, so a header needs one of each.
     */
    public static final String TEXT_XML_CHARSET_UTF_8 = "text/xml; charset=utf-8";
    public static final String KEEP_ALIVE ="Keep-Alive";
    public static final String SOAPACTION="SOAPAction";
    public static final String CONNECTION = "Connection";
    public static final String CONTENT_TYPE ="Content-Type";
    public static final String NAME= "Name";
    public static final String DEFAULT_VIEW_URL = "DefaultViewUrl";
    public static final String LIST = "List";  
    public static final String CONTENT_LENGTH="Content-Length";
    
    //WS/FPRPC CLIENT CONSTANTS
    public static final String WSFPRPC_SERVICE_PATH="/WS_FPRPC.asmx?wsdl";
	public static final String WSFPRPC_SERVICE_NAME="WS_FPRPC";
	public static final String WSFPRPC_TNS="http://www.oracle.com";
    
	public static final String WSFPRPC_AUTH_TOKEN = "WSFPRPC_TOKEN";
	
	public static final String SIZE = "SIZE";
	
    public static final String SPSEARCH_ASMX_PART = "/_vti_bin/spsearch.asmx";
    public static final String SEARCH_ASMX_PART = "/_vti_bin/search.asmx";
    
    
    public static final String QUERY_PATTERN_TO_BE_REPLACED = "QUERY_PATTERN_TO_BE_REPLACED";
	public static final String WRITE="WRITE";
	public static final String PATH ="PATH";
	public static final String AUTHOR = "AUTHOR";
	public static final String CREATED = "CREATED";
	public static final String VALUE = "Value";
	public static final String UNIQUE_ID = "UniqueId";
	public static final String CONTENT_SEARCH_RESULTSET_PAGE_SIZE = "$$PAGE_SIZE$$";
	
	public static final String VTI_FILESIZE = "vti_filesize";
	/**
	 * DATE_FORMAT has no zone field, while CONTENT_DATE_FORMAT adds 'Z', an RFC 822 offset such as
	 * +0000; both differ from the "d MMM yyyy HH:mm:ss Z" pattern SharepointObjectProperty parses
	 * with.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String CONTENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ssZ";
	
	public static final String SOURCE_DOCUMENT_UUID = "SourceDocumentUuid";
	
	public static final String REPLACE_REFERENCE = "ReplaceReference";

	/**
	 * The leading '/' makes this an absolute classpath resource name rather than one relative to a
	 * package.
	 */
	public static final String LINK_TEMPLATE_DOCUMENT = "/com/pelsavia/ucr/sharepoint/linktodocumenttemplate.txt";
	public static final String LINK_DOCUMENT_EXTENSION = ".aspx";
	/**
	 * Literal "{0}" marker within the link template text.
	 */
	public static final String LINK_TEMPLATE_URL_REGEX = "{0}";

	public static final String LINK_CONTENT_TYPE_PROPERTY = "ContentType";
	public static final String LINK_CONTENT_TYPE_VALUE = "Link to a Document";
	
	public static final String META_INFO = "MetaInfo";
	/**
	 * The two tag constants use mixed case, while the status values beside them are all uppercase
	 * text.
	 */
	public static final String ERROR_NO_RESPONSE = "ERROR_NO_RESPONSE";
	public static final String SEARCH_STATUS_TAG = "Status";
	public static final String SUCCESS = "SUCCESS";
	public static final String SEARCH_ERROR_MSG_TAG = "DebugErrorMessage";
	public static final String ERROR_NO_RESULTS_FOUND = "ERROR_NO_RESULTS_FOUND";

}
