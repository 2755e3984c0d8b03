/*
 * Maps each constant to a field name string, such as CREATION_DATE to createDate and DOCUMENT_NAME
 * to docName; getName returns that string, while name() still gives the constant's own spelling.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.solr;

public enum SchemaFields 
{
    SIZE ("size"),
    AUTHOR ("author"),
    COMMENT ("comment"),
    CREATION_DATE ("createDate"),
    DOCUMENT_NAME ("docName"),
    FILE_NAME ("fileName"),
    LAST_MODIFIED_DATE ("lastModifiedDate"),
    LAST_MODIFIED_BY ("lastModifiedBy"),
    MIME_TYPE ("mimeType"),
    PARENT_UUID ("parentUuid"),
    PATH ("path"),
    TITLE ("title"),
    VERSION ("version"),
    VERSION_LABEL ("versionLabel"),
    UUID("uuid");

    private final String m_name;

    private SchemaFields(String name) 
    {
        m_name = name;
    }//SchemaFields

    /**
     * @return the m_name
     */
    public String getName() 
    {
        return m_name;
    }//getName
}//SchemaFields
