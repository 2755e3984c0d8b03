/*
 * Implements StorageService on an object store through OSCSConnection, which it uses to upload,
 * download, copy, delete and read headers of named objects in containers. init must run first: it
 * checks the properties and stores the connection settings and segment size, then fetches an auth
 * token and creates the main container plus a companion "_segments" container. Each later
 * operation builds a new connection from those stored settings. An upload sends the data either as
 * one object or as numbered segments in the segments container, followed by a JSON manifest PUT
 * under the object name. A download passes the data through an MD5 digest and compares the result
 * with the reply's Etag header.
 */
package com.pelsavia.ucr.securefiles.storage.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.securefiles.storage.StorageService;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ObjectExistsException;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ServiceException;
import com.pelsavia.ucr.securefiles.storage.cloud.internal.CloudConfigParams;
import com.pelsavia.ucr.securefiles.storage.cloud.internal.SLOSegmentManifest;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the <code>StorageService</code> methods.
 */
public class StorageServiceOSCImpl implements StorageService {

	private String m_domain;

	private String m_serviceName;
	
	private String m_userName;
	
	private String m_password;
	
	private String m_container;
	
	public String m_storageUrl;
	
	/**
	 * Controls what upload does when an object with the same name already exists: when true it
	 * deletes that object first, and when false it throws ObjectExistsException. The constructor
	 * sets it to true.
	 */
	private boolean m_overwriteObjects ;

	/**
	 * Serializes the list of uploaded segments into the manifest JSON. It is set by init or
	 * setMapper.
	 */
	private ObjectMapper m_mapper;
	
	/**
	 * The segment length handed to UploadStreamSegmentUtil. It comes from the SEGMENT_SIZE
	 * property, or SLO_MAX_SEGMENT_SIZE when that property is empty, and upload may clamp it and
	 * write the clamped value back.
	 */
	private long m_segmentSize;
	
	// create logger
	private static final Logger LOGGER = LoggerFactory.getLogger(StorageServiceOSCImpl.class);
	
	/**
	   * Segment container postfix.
	   */
	  public static final String  DEFAULT_SEGMENT_CONTAINER_POSTFIX = "_segments";
	  
	/**
	 * Max File size.
	 */
	public static final long MAX_FILE_SIZE = 10 * (1L << 40);  // 10 TB

	public StorageServiceOSCImpl() {
		m_overwriteObjects=true;
	}
	
	@Override
	public void init(Properties props) throws ClientException {
		
		//check for empty property values:
		EnumSet<StorageProperties> requiredProperties = EnumSet.allOf(StorageProperties.class);
		// SEGMENT_SIZE is the only optional property. Every other StorageProperties constant must
		// have a non-empty value, or a ClientException naming the missing one is thrown.
		requiredProperties.remove(StorageProperties.SEGMENT_SIZE);
		for(final StorageProperties property: requiredProperties) {
			if (StringUtils.isEmpty(props.getProperty(property.toString()))) {
				throw new ClientException("Can't initialize service without " + property);
			}
		}
		
		//read the properties
		m_domain = props.getProperty(StorageProperties.DOMAIN.toString());
		m_serviceName = props.getProperty(StorageProperties.SERVICE_NAME.toString());
		m_userName = props.getProperty(StorageProperties.USER_NAME.toString());
		m_password = props.getProperty(StorageProperties.PASSWORD.toString());
		m_container = props.getProperty(StorageProperties.CONTAINER.toString());
		m_storageUrl = props.getProperty(StorageProperties.STORAGE_URL.toString());		
		if (StringUtils.isNotEmpty(props.getProperty(StorageProperties.SEGMENT_SIZE.toString()))) {
			// A non-numeric value makes Long.parseLong throw an unchecked NumberFormatException,
			// which leaves init as it is and is not a ClientException.
			m_segmentSize = Long.parseLong(props.getProperty(StorageProperties.SEGMENT_SIZE.toString()));
		} else {
			m_segmentSize = CloudConfigParams.SLO_MAX_SEGMENT_SIZE;
		}
			
		//create the containers
		OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
				this.getServiceName(), this.getDomain(), this.getUserName(),
				this.getPassword());
		// Requests the auth token before either container call on this connection.
		conn.getAuthToken(); // get the auth token
		try (OSCReply reply = conn.createContainer(this.getContainer());) {
			if (!reply.getSuccessful()) {
				throw new ClientException("failed to create container "
						+ this.getContainer());
			}
		}
		
		// For example, container "files" gives "files_segments". upload derives the same name from
		// whichever container it writes to.
		String segmentsContainer = this.getContainer() + DEFAULT_SEGMENT_CONTAINER_POSTFIX;
		try (OSCReply segmentsContainerReply = conn.createContainer(segmentsContainer);) {
			if (!segmentsContainerReply.getSuccessful()) {
				throw new ClientException("failed to create container "
						+ segmentsContainer);
			}
		}
		
		// Initialize an object mapper to create String out of segment list when
	    // creating a SLO manifest file.
		m_mapper = new ObjectMapper();
	}

	@Override
	public void processStream(final UCRStreamProcessor processor, final String uuid) throws ClientException {
		// Passes false, so the object itself is requested rather than its multipart manifest form.
		processStream(processor, uuid, false);
	}
	
	
	  public void processStream(final UCRStreamProcessor processor, final String uuid, final boolean isMultipart) 
			  throws ClientException {
		  // Targets the container configured in init.
		  this.processStream(processor, uuid, this.getContainer(), isMultipart);
	  }
	
	  // isMultiPartManifest is passed on to the request so that multipart files can be downloaded.
	    public void processStream(final UCRStreamProcessor processor, final String uuid, 
	    		final String containerName, final boolean isMultiPartManifest) 
	    		throws ClientException {
	        
	    	OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
					this.getServiceName(), this.getDomain(), this.getUserName(),
					this.getPassword());
	    	
	    	// Forwards the multipart flag to the GET, and try-with-resources closes the reply on
	    	// every path, including the throws inside.
	    	try (OSCReply reply = conn.get(containerName, uuid, isMultiPartManifest)) {
	    		// The DigestInputStream built below updates this digest with every byte the
	    		// processor reads.
	    		MessageDigest local_digest = UploadStreamSegmentUtil.getMessageDigest();
	        	if (!reply.getSuccessful()) {
	            	throw new ClientException("Unable to download object with name: " + uuid);
	        	}

	        	String downloadMD5 = "";
	        	try (InputStream inputStream = reply.getData();
	                    DigestInputStream dis = new DigestInputStream(inputStream, local_digest);) {
	                // The processor receives the Content-Length reported by the reply along with
	                // the stream.
	                long length = reply.getContentLength();
	                processor.processStream(dis, length);
	                // The digest is taken after the processor returns, so it covers only the bytes
	                // the processor actually consumed.
	                downloadMD5 = UploadStreamSegmentUtil.getMD5String(dis.getMessageDigest().digest());
	                LOGGER.trace("Computed MD5: {}", downloadMD5);
	            }
	        	
	        	LOGGER.trace("Header eTag : {} " , reply.getHeader("Etag"));
	        	// A mismatch only logs a warning and the download still completes normally.
	        	if (!reply.getHeader("Etag").equals(downloadMD5)) {
	        		 LOGGER.warn("MD5 verification failed. Downloaded MD5: {}", downloadMD5);
	        	}
			} catch (Exception e) {
				LOGGER.warn("Failure downloading file: {} , failure message {}", uuid, e.getMessage());
				// Any ClientException is rethrown unchanged and every other exception is wrapped
				// in a new ClientException, so callers see a single exception type.
				throw e instanceof ClientException ? (ClientException) e : new ClientException(e);
			}
	    }

	
	@Override
	public long upload(final String objectName, final InputStream data, final long size) throws ClientException, ServiceException {
		  // Uploads into the container configured in init.
		  return this.upload(this.getContainer(), objectName , data, size);
	}

	public long upload(final String containerName, final String uuid, final InputStream data, final long size)
	  throws ClientException, ServiceException {
		OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
					this.getServiceName(), this.getDomain(), this.getUserName(),
					this.getPassword());
		
		// Before the data is split, the segment size is clamped: a value of zero or less, or one
		// above SWIFT_MAX_FILE_SIZE, becomes SWIFT_MAX_FILE_SIZE. The new value is stored in the
		// field, so it also applies to later uploads.
		String segmentsContainerName = containerName + DEFAULT_SEGMENT_CONTAINER_POSTFIX;
		
		// Check if valid size is provided for segmented upload.
	    // If size is provided initially, use the size.
	    if (getSegmentSize() > 0) {
	      // Check if valid size is provided for segmented upload.
	      if (getSegmentSize() > CloudConfigParams.SWIFT_MAX_FILE_SIZE) {
	        // Use max file size by default.
	        setSegmentSize(CloudConfigParams.SWIFT_MAX_FILE_SIZE);
	      }
	    } else {
	      // Use max file size by default.
	      setSegmentSize(CloudConfigParams.SWIFT_MAX_FILE_SIZE);
	    }

	    /* Check if object with the same name exists; overwrite it or throw exception */
	    try (OSCReply reply = conn.get(containerName, uuid)) {
	    	// A successful GET means the object exists. With overwrite on, deleteObject removes it
	    	// first and throws a ClientException if that delete fails.
	    	if (reply.getSuccessful()) {
	    		if (!getOverwriteObjects()) {
	    			throw new ObjectExistsException(uuid, containerName);
	    		} else {
	    			deleteObject(containerName, uuid);
	    		}
	    	}
	    } catch (ClientException e){
	    	LOGGER.error("failed to verify if object exists: Exception: {}", e.getMessage());
	    	e = new ClientException(e);
	    	throw e;
	    } 
	    
	    // Initialize segment upload utility.
	    UploadStreamSegmentUtil uploadSegmentUtil =
	        new UploadStreamSegmentUtil(data, getSegmentSize(), size);

	    // Upload segments until all bytes are read.
	    LOGGER.info("Uploading  : {}  ", uuid);
	    // Every segment of this upload receives the same start timestamp, together with the uuid
	    // and its own index.
	    long startTimestamp = System.currentTimeMillis();
	    
	    // UploadStreamSegmentUtil decides whether to segment from the declared size and the
	    // segment size.
	    if (uploadSegmentUtil.isSegmented()) {
	      // Counts the segments uploaded so far and serves as the index of the next one.
	      Integer segmentCount = 0;
	      try {
	        do {
	          try {
	            try (InputStream stream = uploadSegmentUtil.createSegment();) {
				  LOGGER.info("Uploading segment {}", segmentCount);
				  SLOSegmentManifest segmentManifest = 
				  	UploadStreamSegmentUtil.uploadSegmentStream(stream,
	        	          uuid, startTimestamp, segmentCount, segmentsContainerName, conn);
			
				  // Rejecting an empty segment means each pass adds at least one byte to the count
				  // kept by incrementNread.
				  if (segmentManifest.getBytes() <= 0) {
					  throw new ClientException("Expected to read more than zero bytes in a segment. ");
				  }
				  // The count is incremented only after the segment upload succeeds, so indexes
				  // run 0, 1, 2 without gaps.
				  segmentCount = segmentCount + 1;
			
				  uploadSegmentUtil.incrementNread(segmentManifest.getBytes());
				  // The segment list keeps upload order, which becomes the order of entries in the
				  // manifest.
				  uploadSegmentUtil.getSegments().add(segmentManifest);
	            }
	          } catch (ClientException e) {
	    	    /*
		         * Delete segments. Do not pay any attention to segments that fail to
		         * delete.
		         */
	    	    LOGGER.error(e.getMessage());
	    	    // Deletes each segment recorded so far. The delete replies are closed without
	    	    // checking their success, and the original ClientException is then rethrown.
	    	    for (SLOSegmentManifest sloSegmentManifest : uploadSegmentUtil.getSegments()) {
	    		    try (OSCReply reply = conn.delete(false, sloSegmentManifest.getSegmentContainer(),
	    	                  sloSegmentManifest.getObjectName());){
	    		    } 
	    	    } 
	    	    throw e;
	          }
	        } while (uploadSegmentUtil.hasMore());
	      } catch (IOException ioExec ) {
	    	  //error in reading the stream
	    	  LOGGER.error("IO Exception {}", ioExec);
	    	  // An IOException raised while reading the input is wrapped in a ClientException.
	    	  throw new ClientException(ioExec);
	      }
	      
	      // Runs only after every segment has uploaded. The manifest lists them, and
	      // doSloManifestPut stores it under uuid in the target container.
	      try {
	    	  /*
	           * Segment upload succeeded. Build the manifest from the uploaded segments.
	           */
	          String json = m_mapper.writeValueAsString(uploadSegmentUtil.getSegments());
	          
	          /* Perform SLO Manifest PUT */
	          UploadStreamSegmentUtil.doSloManifestPut(conn , containerName, uuid, json);
	          LOGGER.info("Done with uploading the segmented file " + uuid + ".");
	          
	          // Returns the total byte count accumulated across all segments.
	          return uploadSegmentUtil.getNread();
	      } catch (JsonProcessingException e) {
	    	  LOGGER.error ("error creating json for manifest file");
	    	  throw new ClientException (e);
	      } catch (Exception e) {
	    	  LOGGER.warn("Failed to upload manifest file for  " + uuid + "."); 
	    	  // This broad catch also wraps any ClientException thrown by the manifest PUT, adding
	    	  // another layer.
	    	  throw new ClientException (e);
	    }
	      
	    } else{
	      // An unsegmented upload sends the whole stream directly into the target container, and
	      // the returned byte count comes from the manifest that uploadFullStream produces.
	      SLOSegmentManifest manifest = UploadStreamSegmentUtil.uploadFullStream(
	          containerName, uuid, data, size,
	          conn);
	      return manifest.getBytes();
	    }

	}
		

   
	 /**
	  * Deletes with the first argument set to true, which differs from the segment cleanup in
	  * upload. An unsuccessful reply becomes a ClientException, and upload relies on this method
	  * to replace an existing object.
	  */
	 public void deleteObject(String container, String object) throws ClientException {
		 OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
					this.getServiceName(), this.getDomain(), this.getUserName(),
					this.getPassword());
		 try (OSCReply reply = conn.delete(true, container, object)) {
			 if (!reply.getSuccessful()) {
				 throw new ClientException("failed to delete object " + object);
			 }
		}
  }
	 		
	@Override
	public void deleteObject(String objName) throws ClientException {
		// Uses the container configured in init.
		deleteObject(this.getContainer(), objName);
	}
	
	@Override
	public Map<String, List<String>> getObjectHead(String objName) throws ClientException {
		return getObjectHead(this.getContainer(), objName);
	}

	 private Map<String, List<String>> getObjectHead(String containerName, String objName)
	      throws ClientException {

			OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
						this.getServiceName(), this.getDomain(), this.getUserName(),
						this.getPassword());
			
			 // Sends a HEAD request and returns the reply's header map, with no success check.
			 try (OSCReply reply = conn.head(containerName, objName)) {
				 return reply.getAllHeaders();
			 }
	  }
	 
	@Override
	public void copyObject(String sourceContainerName,
			String sourceObjName,
            String destContainerName,
            String destObjName) throws ClientException {

			OSCSConnection conn = new OSCSConnection(this.getStorageUrl(),
						this.getServiceName(), this.getDomain(), this.getUserName(),
						this.getPassword());
			
			 try (OSCReply reply = conn.copyObject(sourceContainerName, sourceObjName,
					 destContainerName, destObjName)) {
				 // A failed copy is reported with the source object's name only.
				 if (!reply.getSuccessful()) {
					 throw new ClientException("failed to copy object " + sourceObjName);
				 }
			 }
	}
	
	 @Override
	 public void copyObject(String sourceObjName,String destObjName) throws ClientException {

		 // Copies within the configured container, so source and destination differ only by object
		 // name.
		 copyObject(this.getContainer(), sourceObjName,
					this.getContainer(), destObjName);
	 }
	 
	public boolean getOverwriteObjects() {
		return m_overwriteObjects;
	}


	public long getSegmentSize() {
		return m_segmentSize;
	}

	/**
	 * upload also calls this setter when it clamps the segment size.
	 */
	public void setSegmentSize(long segmentSize) {
		this.m_segmentSize = segmentSize;
	}

	public String getDomain() {
		return m_domain;
	}

	public void setDomain(String domain) {
		this.m_domain = domain;
	}

	public String getServiceName() {
		return m_serviceName;
	}

	public void setServiceName(String serviceName) {
		this.m_serviceName = serviceName;
	}

	public String getUserName() {
		return m_userName;
	}

	public void setUserName(String userName) {
		this.m_userName = userName;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		this.m_password = password;
	}

	public String getContainer() {
		return m_container;
	}

	public void setContainer(String container) {
		this.m_container = container;
	}

	/**
	 * Other connection settings are read through getters like this one on every operation, so
	 * setters take effect on the next call.
	 */
	public String getStorageUrl() {
		return m_storageUrl;
	}

	public void setStorageUrl(String storageUrl) {
		this.m_storageUrl = storageUrl;
	}

	public ObjectMapper getMapper() {
		return m_mapper;
	}

	public void setMapper(ObjectMapper mapper) {
		this.m_mapper = mapper;
	}

	/**
	 * Switches upload between replacing an existing object and throwing ObjectExistsException.
	 */
	public void setOverwriteObjects(boolean overwriteObjects) {
		this.m_overwriteObjects = overwriteObjects;
	}

}
