package com.pelsavia.ucr;

import java.util.List;

/**
 *  This interface is implemented to define a repository's configuration in order to completely customize
 *  the repository schema.  This may be useful if the repository is storing documents in a variety of locations
 *  and has the nodes organized in some way in order to make it easier to navigate and find a document. 
 * 
 *  If your repository requires to get something from a UCRSession object then your own implementation should 
 *  store the object during the repository initialization (i.e. during method init() call)
 *  
 */
public interface UCRSchema {
    /**
     * @return gets where_content_is_stored if exists.
     */
    String getRoot();

    /**
     * @param root Location where to store content
     */
    void setRoot (String root);
    
    /**
     * @return Gets the application home location
     */ 
    String getApplicationHome(); 

    /**
     * @param content UCR Content (e.g. document, folder)
     * 
     * @return Gets the folder names that contain the provided UCR Content, this is the application home path of the UCR Content.
     */    
	List<String> getFolderPath(UCRContent content);
}
