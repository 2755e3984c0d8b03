/*
 * Folder variant of SharepointObjectInfo: isFolder always answers true, and all state goes
 * unchanged to the base constructor.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.util.Map;

public class SharepointFolderInfo extends SharepointObjectInfo
{

      public SharepointFolderInfo(final String name, final String path, final Map<String, SharepointObjectProperty> properties, final SharepointObjectState status)
      {
        super(name, path, properties, status);
      }

      @Override
      public boolean isFolder()
      {
        return true;
      }
}
