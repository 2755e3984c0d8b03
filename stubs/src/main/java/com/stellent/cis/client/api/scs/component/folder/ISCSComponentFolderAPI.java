/*
 * Stand-in for the content server's CIS client API (com.stellent.cis, not served by any
 * registry): the folders.
 */
package com.stellent.cis.client.api.scs.component.folder;

import com.stellent.cis.client.api.scs.ISCSContentID;
import com.stellent.cis.client.api.scs.ISCSFolderID;
import com.stellent.cis.client.api.scs.ISCSFolderPathID;
import com.stellent.cis.client.api.scs.context.ISCSContext;
import com.stellent.cis.client.command.CommandException;

import java.util.List;

public interface ISCSComponentFolderAPI {
  ISCSFolderSingleNodeResponse createFolder(ISCSContext context, ISCSFolder folder) throws CommandException;

  ISCSFolderSingleNodeResponse updateInfo(ISCSContext context, ISCSFolder folder) throws CommandException;

  ISCSFolderSingleNodeResponse getFolder(ISCSContext context, ISCSFolderID id) throws CommandException;

  ISCSFolderSingleNodeResponse getFolder(ISCSContext context, ISCSFolderPathID path) throws CommandException;

  /** Like getFolder, but getFolder() of the answer is null when the path does not exist. */
  ISCSFolderSingleNodeResponse getPathInfo(ISCSContext context, ISCSFolderPathID path) throws CommandException;

  ISCSFolderDisplayResponse listChildren(ISCSContext context, ISCSFolderID id) throws CommandException;

  ISCSFolderDisplayResponse listFolders(ISCSContext context, ISCSFolderID id) throws CommandException;

  /** Every folder below the given one. */
  ISCSFolderDisplayResponse getFolderHierarchy(ISCSContext context, ISCSFolderID id) throws CommandException;

  ISCSFolderSingleNodeResponse getRootFolder(ISCSContext context) throws CommandException;

  void deleteFolder(ISCSContext context, ISCSFolderID id) throws CommandException;

  void emptyTrash(ISCSContext context, List<ISCSFolderID> folderIDs, List<ISCSContentID> contentIDs) throws CommandException;

  void moveItems(ISCSContext context, ISCSFolderID destination, List<ISCSFolderID> folderIDs, List<ISCSContentID> contentIDs)
      throws CommandException;
}
