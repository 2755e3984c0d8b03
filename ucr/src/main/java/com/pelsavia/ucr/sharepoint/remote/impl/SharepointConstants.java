/*
 * Holds the string constants shared by the Sharepoint connector code: endpoint path suffixes,
 * property and field names read from responses, HTTP header names and values, date patterns and
 * literal tokens. The class has only static final String fields and no behaviour, so callers read
 * the values directly. Changing a value changes every request or parse that uses it.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

/**
 * Constant used in Sharepoint Connectors
 */
public class SharepointConstants {

    /**
     * The dollar signs in this token, and in the one below and in
     * CONTENT_SEARCH_RESULTSET_PAGE_SIZE, are regex metacharacters. String.replace treats these
     * tokens as literals, but replaceAll needs them quoted.
     */
    public static final String DOCUMENT_LIBRARY_NAME_PLACEHOLDER = "$$LISTNAME$$";

    public static final String DOCUMENT_LIBRARY_UUID_PLACEHOLDER = "$$LISTUUID$$";

    public static final String PATH_SEPARATOR = "/";

    /**
     * Endpoint suffixes like this one begin with a slash, so joining one to a site address that
     * already ends in a slash yields a double slash.
     */
    public static final String _VTI_BIN_LISTS_ASMX = "/_vti_bin/lists.asmx";

    public static final String UTF_8_CHARSET = "UTF-8";

    public static final String STR_AUTHOR_DLL_PATH = "/_vti_bin/_vti_aut/author.dll";

    public static final String STR_VTI_RPC_PATH = "/_vti_bin/shtml.dll/_vti_rpc";

    public static final String STR_LEFT_ANGLE_BRACKET = "<";

    public static final String STR_PERIOD = ".";

    /**
     * Names beginning with vti_ share the prefix that
     * SharepointObjectProperty.SHAREPOINT_INTERNAL_PROPERTY_PREFIX holds.
     */
    public static final String PROP_IS_CHECKED_OUT = "vti_sourcecontroltimecheckedout";

    public static final String IS_FOLDER_NODE_TYPE = "vti_dirlateststamp";

    public static final String _VTI_LINKINFO = "vti_linkinfo";

    public static final String OWS_ = "ows_";

    public static final String TEXT = "Text";

    public static final String FILE_REF = "FileRef";


    public static final String _AUTHOR = "_Author";

    /**
     * These two-letter codes follow the type-then-access format that SharepointObjectProperty
     * decodes. The first letter picks the data type and the rest the access level, so TR is DATE
     * read-only, SR is STRING read-only and LR is LONG read-only.
     */
    public static final String TIME_READ_ONLY = "TR";

    public static final String STRING_READ_ONLY = "SR";

    public static final String LONG_READ_ONLY = "LR";

    public static final String UNDERSCORE = "_";

    /**
     * Each ows_ constant equals OWS_ followed by a field name. With the field name _Author the two
     * underscores meet, which is why OWS__AUTHOR is ows__Author.
     */
    public static final String OWS_CREATED = "ows_Created";

    public static final String OWS__AUTHOR = "ows__Author";

    public static final String OWS_MODIFIED = "ows_Modified";

    public static final String OWS_EDITOR = "ows_Editor";

    public static final String OWS__UIVERSION_STRING = "ows__UIVersionString";

    public static final String OWS_SERVER_URL = "ows_ServerUrl";

    public static final String OWS_ID = "ows_ID";

    public static final String OWS_CHECKOUT_USER = "ows_CheckoutUser";

    public static final String ITEM_ID = "ItemId";

    public static final String LIST_ID = "ListId";

    public static final String Z_ROW = "z:row";

    public static final String DOCUMENT = "Document";

    public static final String QUERY_RESULT = "QueryResult";

    public static final String VERSION_LIST_RESULT = "result";
    public static final String VERSION_LIST_URL = "url";
    public static final String VERSION_LIST_VERSION = "version";
    public static final String VERSION_LIST_AUTHOR = "createdBy";
    public static final String VERSION_LIST_AUTHOR_NAME = "createdByName";
    public static final String VERSION_LIST_CREATED_DATETIME = "createdRaw";
    public static final String VERSION_LIST_SIZE = "size";

    public static final String PROPERTIES = "Properties";

    /**
     * TEXT_XML_CHARSET_UTF_8 and KEEP_ALIVE are header values, while SOAPACTION, CONNECTION,
     * CONTENT_TYPE and CONTENT_LENGTH are HTTP header names.
     */
    public static final String TEXT_XML_CHARSET_UTF_8 = "text/xml; charset=utf-8";

    public static final String KEEP_ALIVE = "Keep-Alive";

    public static final String SOAPACTION = "SOAPAction";

    public static final String CONNECTION = "Connection";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String NAME = "Name";

    public static final String DEFAULT_VIEW_URL = "DefaultViewUrl";

    public static final String LIST = "List";

    public static final String CONTENT_LENGTH = "Content-Length";

    /**
     * Unlike the _vti_bin suffixes, this one ends in a ?wsdl query, so anything appended after it
     * lands inside the query string.
     */
    public static final String WSFPRPC_SERVICE_PATH = "/WS_FPRPC.asmx?wsdl";

    public static final String WSFPRPC_SERVICE_NAME = "WS_FPRPC";

    public static final String WSFPRPC_TNS = "http://www.oracle.com";

    public static final String WSFPRPC_AUTH_TOKEN = "WSFPRPC_TOKEN";

    public static final String SIZE = "SIZE";

    public static final String SPSEARCH_ASMX_PART = "/_vti_bin/spsearch.asmx";
    public static final String SEARCH_ASMX_PART = "/_vti_bin/search.asmx";

    public static final String VERSION_ASMX_PART = "/_vti_bin/versions.asmx";

    public static final String QUERY_PATTERN_TO_BE_REPLACED = "QUERY_PATTERN_TO_BE_REPLACED";

    public static final String WRITE = "WRITE";

    public static final String PATH = "PATH";

    public static final String AUTHOR = "AUTHOR";

    public static final String CREATED = "CREATED";

    public static final String VALUE = "Value";

    public static final String UNIQUE_ID = "UniqueId";

    public static final String CONTENT_SEARCH_RESULTSET_PAGE_SIZE = "$$PAGE_SIZE$$";

    public static final String VTI_FILESIZE = "vti_filesize";

    /**
     * These are SimpleDateFormat patterns. DATE_FORMAT carries no zone, and CONTENT_DATE_FORMAT
     * adds a numeric offset through Z. VERSION_DATE_FORMAT quotes T and Z, so both match as
     * literal characters and no zone is read from the text.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * This pattern puts the day before the month and uses a two-digit year and a 12-hour clock.
     * Its h and a fields need an AM/PM marker whose text depends on the formatter's locale.
     */
    public static final String SP_2007_VERSION_DATE_FORMAT = "dd/MM/yy h:mm a";

    public static final String CONTENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ssZ";

    public static final String VERSION_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String SOURCE_DOCUMENT_UUID = "SourceDocumentUuid";

    public static final String REPLACE_REFERENCE = "ReplaceReference";

    /**
     * A resource path beginning with a slash, which Class.getResource resolves from the classpath
     * root.
     */
    public static final String LINK_TEMPLATE_DOCUMENT = "/com/pelsavia/ucr/sharepoint/linktodocumenttemplate.txt";

    public static final String LINK_DOCUMENT_EXTENSION = ".aspx";

    public static final String LINK_TEMPLATE_URL_REGEX = "{0}";

    public static final String LINK_CONTENT_TYPE_PROPERTY = "ContentType";

    public static final String LINK_CONTENT_TYPE_VALUE = "Link to a Document";

    public static final String META_INFO = "MetaInfo";

    public static final String ERROR_NO_RESPONSE = "ERROR_NO_RESPONSE";

    public static final String SEARCH_STATUS_TAG = "Status";

    public static final String SUCCESS = "SUCCESS" ;

    public static final String SEARCH_ERROR_MSG_TAG = "DebugErrorMessage";

    public static final String ERROR_NO_RESULTS_FOUND = "ERROR_NO_RESULTS_FOUND";

    public static final String COMMENT = "comments";

    public static final String PRM_AUTHOR_USER_ID = "AuthorId";

    public static final String PRM_PROJECT_ID = "ProjectId";

    public static final String PRM_PROJECT_NAME = "ProjectName";

}
