/*
 * Describes a single SharePoint file: the shared name, path, properties and state from
 * SharepointObjectInfo, plus optional content as a stream and a size in bytes. Its version is read
 * from the vti_sourcecontrolversion entry in the properties map.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.WSFPRPCClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharepointFileInfo extends SharepointObjectInfo
{
	public static final String SHAREPOINT_VERSION_PREFIX = "V";
	
	/**
	 * Registered under the WSFPRPCClient class, so debug output from here appears under that
	 * logger name.
	 */
	private static Logger log = LoggerFactory.getLogger(WSFPRPCClient.class);

      private InputStream        fileContentStream;
      
      /**
       * Only setFileContentBytes changes this; setting a stream directly leaves it at its previous
       * value, 0 by default.
       */
      private long fileSize = 0;
      

      public SharepointFileInfo(String localName, final String relativePath,  Map<String, SharepointObjectProperty> properties, final SharepointObjectState status)
      {
        super(localName, relativePath, properties, status);
      }

      /**
       * Returns the file content stream.
       * 
       * @return the file content stream.
       */
      public InputStream getFileContentStream()
      {
    	  return fileContentStream;
      }
      
      public void setFileContentStream(InputStream aFileContentStream)
      {
    	  fileContentStream = aFileContentStream;
      }

		public void setFileContentBytes(final byte[] fileContentBytes) {
			// A null array is ignored, keeping the earlier stream and size; a 10-byte array sets
			// fileSize to 10 and wraps that same array.
			if(fileContentBytes!=null)
			{
				fileSize = fileContentBytes.length;
				fileContentStream = new ByteArrayInputStream(fileContentBytes);
			}
			
		}

      @Override
      public boolean isFolder()
      {
        return false;
      }
      
	public String getVersion() throws VersionNotFoundException
      {
        String version = null;
        // Needs a non-null properties map. A value of "V1.0" yields "1.0", and only an uppercase
        // leading V is stripped; a missing property logs at debug level and throws
        // VersionNotFoundException.
        SharepointObjectProperty versionProp = getProperties().get(SharepointObjectProperty.VERSION_PROP);
        
		if (versionProp != null) {
			version = versionProp.getPropertyValue().toString();
			
			if (version != null && version.startsWith(SHAREPOINT_VERSION_PREFIX)) {
				version = version.substring(1); // remove the 'V' version prefix
			}
		} else {
			String msg = "Couldn't get the version property for file:" + getRelativePath();
			log.debug(msg);
			throw new VersionNotFoundException(msg);
		}
        
        return version;
      }

	public long getFileSize() 
	{
		return fileSize;
	}
      

}
