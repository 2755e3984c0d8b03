package com.pelsavia.ucr;

/**
 * 
 *  This interface is implemented by the repository in order to define, whenever necessary, the security data for the document
 *  before saving it.
 *   
 *
 */
public interface UCRSecurityManager {
    /**
     * The return type is Object, so each repository chooses its form.
     */
    Object getSecurityData(UCRContent content);
}
