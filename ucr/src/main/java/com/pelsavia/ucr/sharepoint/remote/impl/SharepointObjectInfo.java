package com.pelsavia.ucr.sharepoint.remote.impl;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base abstract class containing the common attributes of a Sharepoint folder and Sharepoint file.
 * 
 */
abstract public class SharepointObjectInfo
{
      private static Logger log = LoggerFactory.getLogger(SharepointObjectInfo.class);

      private Map<String, SharepointObjectProperty> properties;
      
      private final String name;
      private final String relativePath;
      private final SharepointObjectState status;
      private final String parentPath;
      
      /**
       * Defaults to false; only setLatestVersion changes it.
       */
      private boolean latestVersion = false;
      
      /**
       * relativePath must be assigned before parentPath, because getParentPathFromPath reads the
       * field.
       */
      public SharepointObjectInfo(final String localName, final String aRelativePath, final Map<String, SharepointObjectProperty> aProperties,  
                                  final SharepointObjectState aStatus)
      {
        properties = aProperties;
        this.relativePath = aRelativePath;
        this.status = aStatus;
        this.parentPath = getParentPathFromPath();
        this.name = localName;
      }
      
      /**
       * Identity is the relative path alone; name, status, properties and file/folder kind are
       * ignored. Two distinct objects with null paths are never equal.
       */
      @Override
	public boolean equals(Object obj)
      {
    	  boolean isEqual = false;
    	  if (this == obj)
    	  {
    		  isEqual = true;
    	  }
    	  else if (obj == null || !(obj instanceof SharepointObjectInfo))
    	  {
    		  isEqual = false;
    	  }
    	  else
    	  {
    		  final SharepointObjectInfo other = (SharepointObjectInfo) obj;
    		  isEqual = ((this.relativePath != null) && (other.relativePath != null) && this.relativePath.equals(other.relativePath));
    	  }
    	  return isEqual;
      }

      @Override
      public int hashCode()
      {
          // Uses the same field as equals; a null path hashes to 0.
          return relativePath == null ? 0 : relativePath.hashCode();
      }

      /**
       * Returns the parent path based on the current relative path.
       * 
       * @return the parent path based on the current relative path.
       */
      private String getParentPathFromPath()
      {
          String parent = null;
          if (relativePath != null)
          {
              int lastIndexOfSlash = relativePath.lastIndexOf('/');
              if (lastIndexOfSlash >= 0) 
              {
                  parent = relativePath.substring(0, lastIndexOfSlash);
              }
              else
              {
                  parent = "";
              }
          }
          return parent;
      }

      abstract public boolean isFolder();
      
      /**
       * Returns the properties that were defined for the folder/file.
       * @return the properties that were defined for the folder.
       */
      public Map<String, SharepointObjectProperty> getProperties()
      {
        return properties;
      }

      /**
       * Replaces the map reference only; parentPath and the other fields are unaffected.
       */
      public void setProperties(final Map<String, SharepointObjectProperty> props)
      {
        this.properties = props;
      }

      /**
       * Requires a non-null properties map. A property with an existing name replaces the old
       * entry.
       */
      public void addProperty(final SharepointObjectProperty property)
      {
          if (properties.containsKey(property.getPropertyName()))
          {
              log.debug("changing an existing value to:" + property.getPropertyValue() + " with the name:" + property.getPropertyName());
          }
          
        properties.put(property.getPropertyName(), property);
      }

      /**
       * Returns the folder/file name.
       * @return the folder/file name.
       */
      public String getName()
      {
        return name;
      }

      /**
       * Returns the folder path relative to the repository root.
       * @return the folder path relative to the repository root.
       */
      public String getRelativePath()
      {
        return this.relativePath;
      }

      /**
       * Returns the folder/file status.
       * @return the folder/file status.
       */
      public SharepointObjectState getStatus()
      {
        return status;
      }

      /**
       * Returns the path of the folder/file, which is its relative path.
       * @return the path of the folder/file.
       */
      public String getPath()
      {
        return this.relativePath;
      }

      /**
       * Returns the relative parent path for the folder/file. 
       * For example if a folder relative path is: /folder1/folder2/folder3/folder4, then parent folder is: /folder1/folder2/folder3
       * @return the relative parent path for the folder/file. 
       */
      public String getParentPath()
      {
    	  return this.parentPath;
      }

      /**
       * The namespace URI is the relative path itself, so it changes whenever the path does.
       */
      public String getNamespaceURI()
      {
        return this.getRelativePath();
      }
      
      public enum SharepointObjectState
      {
          UNMODIFIED,
          CREATED,
          MODIFIED,
          REMOVED;
      }
      
      public boolean isLatestVersion() 
      {
      	return latestVersion;
      }

      public void setLatestVersion(final boolean b)
      {
      	latestVersion = b;
      	
      }
}
