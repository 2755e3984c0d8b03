/*
 * Represents an entry that points at other content. It holds the target's uuid and content type
 * alongside the inherited UCRContent fields. Its own type is always Reference, while
 * getContentType reports the target's type.
 */
package com.pelsavia.ucr;

import java.io.Serializable;

public class UCRReference extends UCRContent implements Serializable 
{
    private static final long serialVersionUID = 951916607911366867L;
    
    private String m_contentUuid;           // the uuid of the referenced content
    private UCRContentType m_contentType;   // the type of the referenced content
    
    public UCRContentType getUCRContentType()
    {
        return UCRContentType.Reference;
    }

    public String getContentUuid() {
        return m_contentUuid;
    }
		
    public void setContentUuid(String uuid) {
        m_contentUuid = uuid;
    }

    public UCRContentType getContentType() {
        return m_contentType;
    }
    
    public void setContentType(UCRContentType contentType) {
        m_contentType = contentType;
    }
}
