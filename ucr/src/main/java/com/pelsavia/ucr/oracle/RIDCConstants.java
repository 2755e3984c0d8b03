/*
 * Holds the constants a client in this package uses when talking to a content server over RIDC:
 * service names, request parameter names, result set names, header names and fixed values. Every
 * field is static final and set from a literal, so nothing is computed. Most are package-private.
 * FAIL_DUPLICATES, CHECKOUT_BY_NAME, the FLD_ and check-in/check-out service names, and the values
 * from META_CREATEDATE through SEARCHRESULTS_RS are public. Several constants share the same text,
 * so changing one does not change its twins.
 */
package com.pelsavia.ucr.oracle;

/**
 * Constants used by the RIDC client: service names, request parameters,
 * result set names and parameter values.
 */
public class RIDCConstants {

  /**
   * One of only two int constants, the other being NUMBER_1; all other fields are Strings.
   */
  static final int UCM_DEFAULT_FOLDER_COUNT = 50;

  static final String LOCAL_FILE_PATH = "LocalFilePath";


  // Paths
  static final String PATH_RS = "PATH";
  /**
   * Result set names, marked by the _RS suffix, as in the other result set groups below.
   */
  static final String CONTENTS_RS = "CONTENTS";
  static final String COLLECTIONS_RS = "COLLECTIONS";
  static final String COLLECTION_BRANCH_RS = "COLLECTIONBRANCH";

  // Static Object definitions

  static final String ACCOUNT = "account";
  /**
   * Separator and prefix strings for building values by concatenation; PATH_SEPARATOR is a single
   * backslash, since \\ is the Java escape for it.
   */
  static final String COLON = ":";
  static final String COMMA = ",";
  /**
   * Public, unlike its neighbours, so code outside this package can use it.
   */
  public static final String FAIL_DUPLICATES = "FailDuplicates";
  /**
   * Kept as Strings, so they go into requests as text and must be compared with equals.
   */
  static final String FULL_PERMS = "15";
  static final String IDC = "idc://";
  static final String PATH_SEPARATOR = "\\";
  static final String SEMICOLON = ";";
  static final String SLASH = "/";
  static final String UNDEFINED = "-1";
  static final String UNDERSCORE = "_";

  static final String SOFT = "soft";

  /**
   * Standard HTTP header names.
   */
  static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";
  static final String CONTENT_LENGTH_HEADER = "Content-Length";


  // Parameters Fields

  static final String ATTRIBUTE_INFO_PARAM = "AttributeInfo";
  /**
   * Parameter and field names; each value is the exact text used, which does not always follow the
   * constant name, e.g. D_FILE_NAME_PARAM holds dOriginalName.
   */
  static final String CLIENT_CONTROLLED_PARAM = "ClientControlled";
  static final String COLLECTION_DELETE_LOT_PARAM = "COLLECTION_DELETE_LOT";
  static final String COMPAREX_PRM_PROJECT_ID_PARAM = "comparexPrmProjectId";
  static final String CONTENTSELECT_PARAM = "contentselect";
  /**
   * CONTENTSELECT0_PARAM and the other names ending in 0 below are their base names with a 0
   * appended.
   */
  static final String CONTENTSELECT0_PARAM = "contentselect0";
  static final String D_ACTION_DATE_PARAM = "dActionDate";
  static final String D_ACTION_MILLIS_PARAM = "dActionMillis";
  static final String D_ACTION_PARAM = "dAction";
  static final String D_CHECKOUT_USER_PARAM = "dCheckoutUser";
  static final String D_COLLECTION_ID_PARAM = "dCollectionID";
  static final String D_COLLECTION_MARK_PARAM = "dCollectionMark";
  static final String D_COLLECTION_NAME_PARAM = "dCollectionName";
  static final String D_COLLECTION_OWNER_PARAM = "dCollectionOwner";
  static final String D_COLLECTION_PATH_PARAM = "dCollectionPath";
  static final String D_CREATE_DATE_PARAM = "dCreateDate";

  /**
   * Version-specific names: the 11G create date is dDocCreatedDate, while the 10G one repeats the
   * text of D_CREATE_DATE_PARAM.
   */
  static final String D_CREATE_DATE_PARAM_11G = "dDocCreatedDate";
  static final String D_CREATE_DATE_PARAM_10G = "dCreateDate";
  static final String D_DOC_ACCOUNT_PARAM = "dDocAccount";
  static final String D_DOC_AUTHOR_PARAM = "dDocAuthor";
  static final String D_DOC_FULL_TEXT_PARAM = "dDocFullText";
  static final String D_DOC_ID_PARAM = "dDocID";
  static final String D_DOC_NAME_PARAM = "dDocName";
  static final String D_DOC_TITLE_PARAM = "dDocTitle";
  static final String D_DOC_TYPE_PARAM = "dDocType";

  /**
   * Both last-modified variants hold dCreateDate, the same text as the 10G create date, so
   * choosing either by version yields one field.
   */
  static final String D_DOC_LAST_MODIFIED_DATE_PARAM_11G = "dCreateDate";
  static final String D_DOC_LAST_MODIFIED_DATE_PARAM_10G = "dCreateDate";
  static final String D_FILE_NAME_PARAM = "dOriginalName";
  static final String D_FILE_SIZE_PARAM = "dFileSize";
  static final String D_FORMAT_PARAM = "dFormat";
  static final String D_ID_PARAM = "dID";
  static final String D_IS_CHECKED_OUT_PARAM = "dIsCheckedOut";
  static final String D_LINK_CREATE_DATE_PARAM = "dLinkCreateDate";
  static final String D_LINK_ID_PARAM = "dLinkID";
  static final String D_LINK_NAME_PARAM = "dLinkName";
  static final String D_LINK_TYPE_PARAM = "dLinkType";
  static final String D_NAME_PARAM = "dName";
  static final String D_PARENT_COLLECTION_ID_PARAM = "dParentCollectionID";
  static final String D_RELEASE_STATE_PARAM = "dReleaseState";
  static final String D_REV_CLASS_ID_PARAM = "dRevClassID";
  static final String D_REV_LABEL_PARAM = "dRevLabel";
  /**
   * The only parameter name in this group without the _PARAM suffix.
   */
  static final String D_REVISION_ID = "dRevisionID";
  static final String D_REVISION_LABEL_PARAM = "dRevisionLabel";
  static final String D_SECURITY_GROUP_PARAM = "dSecurityGroup";
  static final String D_USER_AUTH_TYPE_PARAM = "dUserAuthType";
  static final String D_USER_PARAM = "dUser";
  static final String D_STATUS_PARAM = "dStatus";
  static final String DATA_SOURCE_PARAM = "dataSource";
  static final String DDOC_TYPE_PARAM = "DdocType";
  static final String DELETE_IMMEDIATE_PARAM = "deleteImmediate";
  static final String DO_FILE_COPY_PARAM = "doFileCopy";
  static final String FORCE_PARAM = "force";
  static final String FROM_CONTENTD_LINK_ID_PARAM = "fromContentdLinkID";
  static final String FROM_CONTENTD_LINK_ID0_PARAM = "fromContentdLinkID0";
  static final String FROM_CONTENTIS_LINK_PARAM = "fromContentisLink";
  static final String FROM_CONTENTIS_LINK0_PARAM = "fromContentisLink0";
  static final String FROMD_DOC_NAME_PARAM = "fromdDocName";
  static final String FROMD_DOC_NAME0_PARAM = "fromdDocName0";
  static final String HAS_COLLECTION_ID_PARAM = "hasCollectionID";
  static final String HAS_COLLECTION_PATH_PARAM = "hasCollectionPath";
  static final String HAS_PARENT_COLLECTION_ID_PARAM = "hasParentCollectionID";
  static final String IS_COLLECTION_PARAM = "isCollection";
  static final String IS_FINISHED_PARAM = "isFinished";
  static final String IS_LINK_PARAM = "isLink";
  static final String OPX_PRM_PROJECT_ID_PARAM = "opxPrmProjectId";
  static final String ORDER_CLAUSE_PARAM = "orderClause";
  static final String PRIMARY_FILE_PARAM = "primaryFile";
  static final String QUERY_TEXT_PARAM = "QueryText";
  static final String RESULT_COUNT_PARAM = "ResultCount";
  static final String RESULT_NAME_PARAM = "resultName";
  static final String TO_COLLECTION_ID_PARAM = "toCollectionID";
  static final String TOD_COLLECTION_ID_PARAM = "todCollectionID";
  static final String TOHAS_COLLECTION_ID_PARAM = "tohasCollectionID";
  static final String WHERE_CLAUSE_PARAM = "whereClause";
  static final String X_COLLECTION_ID_PARAM = "xCollectionID";
  static final String X_COMMENTS_PARAM = "xComments";
  static final String X_PRM_AUTHOR_ID_PARAM = "xPrmAuthorId";
  static final String X_PRM_PROJECT_ID_PARAM = "xPrmProjectId";
  static final String X_PRM_SECURITY_POLICY_PARAM = "xPrmSecurityPolicy";

  /**
   * Public service names; most carry the FLD_ prefix, while the check-in, check-out and undo
   * services do not.
   */
  public static final String BROWSE_SERVICE = "FLD_BROWSE";
  public static final String CHECKIN_NEW_SERVICE = "CHECKIN_NEW";
  public static final String CHECKIN_UNIVERSAL_SERVICE = "CHECKIN_UNIVERSAL";
  public static final String CHECKOUT_SERVICE = "CHECKOUT";
  public static final String CHECKOUT_BY_NAME = "CHECKOUT_BY_NAME";
  public static final String CREATE_FILE_SERVICE = "FLD_CREATE_FILE";
  public static final String CREATE_FOLDER_SERVICE = "FLD_CREATE_FOLDER";
  public static final String DELETE_SERVICE = "FLD_DELETE";
  public static final String EDIT_FILE_SERVICE = "FLD_EDIT_FILE";
  public static final String EDIT_FOLDER_SERVICE = "FLD_EDIT_FOLDER";
  public static final String FOLDER_SEARCH_SERVICE = "FLD_FOLDER_SEARCH";
  public static final String INFO_SERVICE = "FLD_INFO";
  public static final String MOVE_SERVICE = "FLD_MOVE";
  public static final String COPY_SERVICE = "FLD_COPY";
  public static final String UNDO_CHECKOUT_SERVICE = "UNDO_CHECKOUT";
  public static final String UNDO_CHECKOUT_BY_NAME = "UNDO_CHECKOUT_BY_NAME";
  public static final String UNFILE_SERVICE = "FLD_UNFILE";
  public static final String FOLDER_METADATA_SERVICE = "FLD_EDIT_METADATA_RULES_FORM";

  // Values returned by services
  public static final String META_CREATEDATE = "fCreateDate";
  /**
   * Public metadata keys; most start with f, while destination, path, folderPath and the count and
   * sort keys do not.
   */
  public static final String META_CREATOR = "fCreator";
  public static final String META_DESTINATION = "destination";
  public static final String META_DISPLAYNAME = "fDisplayName";
  public static final String META_DOCACCOUNT = "fDocAccount";
  public static final String META_FILEGUID = "fFileGUID";
  public static final String META_FOLDERGUID = "fFolderGUID";
  public static final String META_FOLDERNAME = "fFolderName";
  public static final String META_FOLDERTYPE = "fFolderType";
  public static final String META_ITEM1 = "item1";
  /**
   * META_ITEMN is the prefix of META_ITEM1, so appending an index rebuilds it, e.g. item plus 1
   * gives item1.
   */
  public static final String META_ITEMN = "item";
  public static final String META_LINKRANK = "fLinkRank";
  public static final String META_OWNER = "fOwner";
  public static final String META_PARENTGUID = "fParentGUID";
  public static final String META_PATH = "path";
  public static final String META_SECURITYGROUP = "fSecurityGroup";
  public static final String META_SORTFIELD = "SortField";
  public static final String META_SORTORDER = "SortOrder";
  public static final String META_FOLDERPATH = "folderPath";
  public static final String META_FOLDERCOUNT = "numFolders";
  public static final String META_FILECOUNT = "numFiles";
  public static final String META_FILETYPE = "fFileType";
  public static final String META_FILENAME = "fFileName";
  public static final String META_CONFLICTRESOLUTIONMETHOD = "ConflictResolutionMethod";
  public static final String V_ASC = "asc";
  public static final String CHILDFILES_RS = "ChildFiles";
  public static final String CHILDFOLDERS_RS = "ChildFolders";
  public static final String FILEINFO_RS = "FileInfo";
  public static final String FOLDERINFO_RS = "FolderInfo";

  /**
   * Not the same as SEARCH_RESULTS_RS below, which holds SearchResults; the two differ in case and
   * underscore.
   */
  public static final String SEARCHRESULTS_RS = "SEARCH_RESULTS";

  static final String DOC_HISTORY_RS = "DocHistory";
  /**
   * DOC_INFO_RS has the same text as DOC_INFO_SERVICE, and DOC_HISTORY_RS the same as
   * DOC_HISTORY_PARAM_VALUE.
   */
  static final String DOC_INFO_RS = "DOC_INFO";


  /**
   * Sits among the result set names but has no _RS suffix.
   */
  static final String DOC_INFO_BY_NAME = "DOC_INFO_BY_NAME";
  static final String DOC_REVISIONS_RS = "DocRevisions";

  static final String DOCACCOUNT_INFO_RS = "DOCACCOUNT_INFO";


  static final String REVISION_HISTORY_RS = "REVISION_HISTORY";
  static final String SEARCH_RESULTS_RS = "SearchResults";
  static final String USER_ATTRIB_INFO_RS = "UserAttribInfo";

  static final String LINK_RS = "SoftLinks";
  // param value constants
  static final String CONTENT_PARAM_VALUE = "CONTENT";

  static final String DOC_HISTORY_PARAM_VALUE = "DocHistory";

  static final String EQUALS_PARAM_VALUE = "equals";

  /**
   * Values given to parameters, as opposed to parameter names; TRUE_PARAM_VALUE and
   * FALSE_PARAM_VALUE are the strings true and false, not booleans.
   */
  static final String FALSE_PARAM_VALUE = "false";
  static final String LOCAL_PARAM_VALUE = "Local";
  static final String PRIMAVERA_PARAM_VALUE = "Primavera";
  /**
   * STRING_1_PARAM_VALUE is the text form of NUMBER_1 below.
   */
  static final String STRING_1_PARAM_VALUE = "1";
  static final String TRUE_PARAM_VALUE = "true";
  // Service Names
  static final String ADD_DOC_ACCOUNT_SERVICE = "ADD_DOC_ACCOUNT";

  /**
   * Further service names, package-private, unlike the public ones above.
   */
  static final String DELETE_DOC_SERVICE = "DELETE_DOC";

  static final String DOC_INFO_SERVICE = "DOC_INFO";

  static final String DOC_INFO_SIMPLE_SERVICE = "DOC_INFO_SIMPLE";
  /**
   * DUPLICATE_IN_FOLDER_MESSAGE, DUPLICATE_IN_FOLDER_MESSAGE1 and USER_DOES_NOT_HAVE_ACCESS are
   * message text fragments, not service names, though they sit in this group.
   */
  static final String DUPLICATE_IN_FOLDER_MESSAGE = "already exists";

  static final String DUPLICATE_IN_FOLDER_MESSAGE1 = "Unable to move items";
  static final String EDIT_USER_SERVICE = "EDIT_USER";

  static final String GET_DATARESULTSET_SERVICE = "GET_DATARESULTSET";

  static final String GET_FILE_SERVICE = "GET_FILE";

  static final String GET_SEARCH_RESULTS_SERVICE = "GET_SEARCH_RESULTS";
  static final String IDC_SERVICE = "IdcService";
  static final String QUERY_DOC_ACCOUNTS_SERVICE = "QUERY_DOC_ACCOUNTS";
  static final String QUERY_USER_ATTRIBUTES_SERVICE = "QUERY_USER_ATTRIBUTES";

  static final String LOAD_SOFT_LINK_SERVICE = "FLD_LOAD_SOFT_LINKS_FOR_DOCUMENT";

  static final String UPDATE_DOCINFO_SERVICE = "UPDATE_DOCINFO";

  static final String PING_SERVICE = "PING_SERVER";
  /**
   * A mark value, not a service name.
   */
  static final String TRASH_COLLECTION_MARK = "TRASH";
  static final String USER_DOES_NOT_HAVE_ACCESS = "does not have sufficient privileges.";
  static final int NUMBER_1 = 1;


  /**
   * Protected, so instances can be made only from this package or through a subclass.
   */
  protected RIDCConstants() {

  }
}
