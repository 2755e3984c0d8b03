/*
 * Holds, as text constants, the JCR node names, node types, mixins and property names that
 * NodeConverter uses to read and write UCR content. Names in the pr namespace are built from
 * PRIMAVERA_PREFIX or written out with it.
 */
package com.pelsavia.ucr.jcr;

public class NodeTypeSettings
{
    /**
     * NodeConverter treats any property name starting with this prefix plus a colon as internal,
     * both when reading properties and when copying them back.
     */
    public static final String        JCR_PREFIX                           = "jcr";


    /**
     * Names starting with this prefix plus a colon are left out of the TO's property map when
     * read, yet are still written when copied back.
     */
    public static final String        PRIMAVERA_PREFIX                     = "pr";
    public static final String        FROZEN_NODE                          = "jcr:frozenNode";
    /**
     * A node of this type is handled as a frozen document revision when it carries no content type
     * property.
     */
    public static final String        FROZEN_NODE_TYPE                     = "nt:frozenNode";

    public static final String        NODE_UUID                            = "jcr:uuid";
   
    /**
     * Each document node must have this child; its mime type property and base version give the
     * document's mime type and version.
     */
    public static final String        CONTENT_NODE_NAME = "jcr:content";
    public static final String        CONTENT_NODE_DATA_PROP = "jcr:data";
    public static final String        CONTENT_NODE_MIME_PROP = "jcr:mimeType";
    public static final String        CONTENT_NODE_LASTMODIFIED_PROP = "jcr:lastModified";

    public static final String        PRMAUDIT_TYPE                        = "pr:auditnode";
    public static final String        PRMCONTENT_TYPE                      = "Content";
        
    // Document root name
    public static final String        DOCUMENT_ROOT_NODE_NAME                 = "Documents";
    /**
     * Evaluates to pr:UCRAudit, the same form as the literal pr names below.
     */
    public static final String        DOCAUDIT_NODE_NAME  = PRIMAVERA_PREFIX + ':' + "UCRAudit";
    public static final String        PROP_AUDIT          = PRIMAVERA_PREFIX + ':' + "UCRAuditHistory";    
    
    // Jcr types
    public static final String        PR_RESOURCE                          = "pr:resource";
    public static final String        PR_FILE                              = "pr:ucrfile";
    /**
     * Node type given to the Documents root when getDocumentNodeFromTO creates it.
     */
    public static final String        PR_FOLDER                            = "pr:ucrfolder";
    
    //Mix-ins
    public static final String        PR_MIXIN_UUID_REF                    = "pr:uuidReference";
    public static final String        PR_MIXIN_RESIDUAL                    = "pr:residual";

    //Properties
    public static final String        PROP_TITLE = "pr:Title";
    public static final String        PROP_FILEPATH = "pr:FilePath";
    public static final String        PROP_AUTHOR = "pr:Author";
    public static final String        PROP_COMMENT = "pr:Comment";
    public static final String        PROP_CREATIONDATE = "pr:CreationDate";
    /**
     * Read as a string into the document's last-modified-by value, alongside the matching user id
     * property below.
     */
    public static final String        PROP_MODIFIED_BY = "pr:Editor";
    public static final String        PROP_MODIFIED_BY_USERID = "pr:EditorUserId";
    public static final String        PROP_FILESIZE = "pr:FileSize";
    public static final String        PROP_LASTMODIFIED = "pr:LastModifiedDate";
    public static final String        PROP_CHECKEDOUT_BY = "pr:CheckedoutBy";    
    /**
     * Holds UCRContentType's text form; only the Document and Folder values are recognised, and
     * path-resolved folders get Folder when first looked up.
     */
    public static final String        PROP_UCR_CONTENT_TYPE = "pr:ucrContentType";
    /**
     * Set true on the Documents root; together with its name it identifies that node, and content
     * directly under it is flagged at root level.
     */
    public static final String        PROP_AT_ROOT_LEVEL = "pr:atRootLevel";
    
    public static final String        PROP_TIMES_DUPLICATE_CHECKED= "pr:timesDuplicateChecked";
    public static final String        PROP_REFERENCED_DOC_UUIDS   = "pr:referencedDocumentUuids"; 
    public  static final String        PROP_RECENT_DOC_DATA        = "pr:recentDocData";
    public  static final String        PROP_REVIEW_DATA        = "pr:ReviewData";

}
