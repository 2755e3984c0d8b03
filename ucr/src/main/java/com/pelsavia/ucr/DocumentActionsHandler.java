package com.pelsavia.ucr;

import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.transfer.UploadManager;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Operations for a store that works with Object Storage SDK request and response types. Callers
 * receive the SDK responses directly, not UCR value objects.
 */
public interface DocumentActionsHandler {

  /**
   * Lets callers check whether the handler can be used before they invoke the document operations.
   */
  boolean isAvailable();

  /**
   * @param session
   * @param document 
   * @param inputStream
   * @param size
   * @param executor
   * @return
   * @throws UniversalContentRepositoryException 
   */
  UploadManager.UploadResponse uploadDocument(UCRSession session, UCRDocument document, InputStream inputStream, long size, ExecutorService executor)
      throws UniversalContentRepositoryException;

  /**
   * @param session
   * @param source
   * @param destination
   * @return
   * @throws UniversalContentRepositoryException 
   */
  UploadManager.UploadResponse copyDocument(UCRSession session, UCRDocument source, UCRDocument destination) throws UniversalContentRepositoryException;

  /**
   * @param session
   * @param content
   * @return
   * @throws UniversalContentRepositoryException 
   */
  GetObjectResponse getDocumentDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;

  /**
   * @param session
   * @param content
   * @param processor
   * @throws ClientException 
   * @throws IOException 
   * @throws UniversalContentRepositoryException 
   */
  void downloadDocument(UCRSession session, UCRContent content, UCRStreamProcessor processor)
      throws ClientException, IOException, UniversalContentRepositoryException;

  /**
   * @param session
   * @param content
   * @throws UniversalContentRepositoryException 
   */
  DeleteObjectResponse deleteDocument(UCRSession session, UCRContent content) throws UniversalContentRepositoryException;
  
  

  /**
   * @param ucrSession
   * @param parentFolder
   * @param searchCriteria
   * @return
   * @throws UniversalContentRepositoryException
   */
  UCRContent[] search(UCRSession ucrSession, UCRFolder parentFolder, UCRSearchCriteria searchCriteria)
      throws UniversalContentRepositoryException;

  /**
   * @throws Exception
   */
  void destroy() throws Exception;

}
