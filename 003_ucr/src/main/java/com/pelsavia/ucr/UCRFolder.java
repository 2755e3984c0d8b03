package com.pelsavia.ucr;

import java.io.Serializable;

public class UCRFolder extends UCRContent implements Serializable 
{
    private static final long serialVersionUID = 7154322632393596548L;
    /**
     * Holds only what setLazyNumChildren last stored; 0 until then, never computed here.
     */
    private int m_numChildren;
    /**
     * False until set.
     */
    private boolean m_isSelectable;

    public UCRContentType getUCRContentType()
    {
        return UCRContentType.Folder;
    }

    /**
     * Sets the number of children of this folder, when needed.
     * @param numChildren
     */
    public void setLazyNumChildren(int numChildren) {
        m_numChildren = numChildren;
    }

    /**
     * Gets the number of children of this folder, as last set.
     * @return the number of children
     */
    public int getLazyNumChildren() {
        return m_numChildren;
    }
    
    /**
     * Gets whether this folder should be selectable within a tree view
     * @return true if selectable; false otherwise
     */
    public boolean isFolderSelectable() {
        return m_isSelectable;
    }
    
    /**
     * Sets whether this folder should be selectable within a tree view
     * @param selectable true if selectable; false otherwise
     */
    public void setFolderSelectable(boolean selectable) {
        m_isSelectable = selectable;
    }
}
