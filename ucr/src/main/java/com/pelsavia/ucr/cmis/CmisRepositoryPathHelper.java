package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRSchema;
import com.pelsavia.ucr.UCRUtil;

import java.util.List;

/**
 * CmisRepositoryPathHelper builds CMIS path values
 *
 */
public class CmisRepositoryPathHelper
{
	/**
	 * Constructs a new instance.
	 */
	protected CmisRepositoryPathHelper()
	{
		// Nothing to do
	}
	
	/**
	 * Returns a new instance on every call; the helper holds no state.
	 */
	public static CmisRepositoryPathHelper newInstance()
	{
		return new CmisRepositoryPathHelper();
	}
	
    /**
     * converts backslash separators in the path to /
     * @param path
     * @return
     */
    public String getCmisPath(final String path) {
    	// Only backslashes change; doubled or trailing separators stay as given. Example: a\b\c
    	// becomes a/b/c.
    	return path.replace("\\", "/");
    }
    
    /**
     * Get the CMIS path for the list of folders.
     * @param folders List of folders including the root
     * @return String including all the folders in CMIS standard with a / separator
     */
    public String getCmisPath(final List<String> folders) {
    	// Each name gets a leading separator and is scrubbed. For names scrubTitle leaves
    	// unchanged, [root, a] gives /root/a. An empty list gives an empty string.
    	final StringBuilder cPath = new StringBuilder();
    	for(final String folderName : folders) {
    		cPath.append(CmisRepositoryConstants.PATH_SEPARATOR);
    		cPath.append(UCRUtil.scrubTitle(folderName));
    	}
    	return cPath.toString();
    }

    /**
     * Get the CMIS path for the list of folders.
     * @param schema {@link UCRSchema} to get the root folder information.
     * @param folders List of folders below the root
     * @return String including all the folders in CMIS standard with a / separator
     */
    public String getCmisPath(final UCRSchema schema, final List<String> folders) {
    	// The root gets one leading separator and loses one trailing separator: root/ and /root
    	// both become /root. A root of / becomes empty, so the path starts at the folder names.
    	// The root itself is not scrubbed.
    	String rootPath = schema.getRoot();
    	if (!rootPath.startsWith(CmisRepositoryConstants.PATH_SEPARATOR)) {
    		rootPath = CmisRepositoryConstants.PATH_SEPARATOR + rootPath;
    	}
    	if (rootPath.endsWith(CmisRepositoryConstants.PATH_SEPARATOR)) {
    		rootPath = rootPath.substring(0,rootPath.length()-1);
    	}
    	final StringBuilder folderPath = new StringBuilder(rootPath);
    	for(final String folderName : folders) {
    		folderPath.append(CmisRepositoryConstants.PATH_SEPARATOR);
    		folderPath.append(UCRUtil.scrubTitle(folderName));
    	}
    	return folderPath.toString();
    }
}
