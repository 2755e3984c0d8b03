/*
 * Stores, reads, copies and deletes named objects in an object store through an
 * OSCSConnectionFactory, and can mirror each change into a Solr index. init must run before any
 * other call: it checks the properties, requests an auth token and creates the main container plus
 * a companion "<container>_segments" container. An upload bigger than the segment size is split
 * into segments in the companion container and tied together by a static large object manifest,
 * which is JSON written by Jackson and put under the object name; smaller uploads go up whole.
 * Downloads hand a digesting stream to a UCRStreamProcessor and compare the resulting MD5 with the
 * Etag header. Successful uploads, copies and deletes add or remove the matching Solr document
 * when Solr is enabled.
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
import com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService;
import com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrServiceImpl;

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

public class StorageServiceOSCImpl implements StorageService {
    private String m_domain;
    private String m_serviceName;
    private String m_userName;
    private String m_password;
    private String m_container;
    public String m_storageUrl;
    /**
     * When false, upload throws ObjectExistsException for a name that already exists instead of
     * replacing it.
     */
    private boolean m_overwriteObjects = true;
    private ObjectMapper m_mapper;
    /**
     * Serves both as the threshold for splitting an upload and as the size of each segment,
     * through UploadStreamSegmentUtil.
     */
    private long m_segmentSize;
    private OSCSConnectionFactory m_oscsConnectionFactory;

    private static final Logger LOGGER = LoggerFactory.getLogger(StorageServiceOSCImpl.class);

    public static final String DEFAULT_SEGMENT_CONTAINER_POSTFIX = "_segments";

    public static final long MAX_FILE_SIZE = 10995116277760L; //10TB

    /**
     * Set only by initSolr, after the Solr service has been initialised; createSolrDocument and
     * deleteSolrDocument check it together with m_solrService.
     */
    private boolean m_solrEnabled;

    private SolrService m_solrService;

    @SuppressWarnings({ "resource", "try" })
    @Override
    public void init(Properties props) throws ClientException {
        // Starts from every StorageProperties constant and removes the optional ones, so every
        // remaining property must be present and non-empty.
        EnumSet<StorageProperties> requried = EnumSet.allOf(StorageProperties.class);
        //the following properties are optional
        requried.remove(StorageProperties.SEGMENT_SIZE);
        requried.remove(StorageProperties.SOLR_ENABLED);
        requried.remove(StorageProperties.SOLR_URL);
        requried.remove(StorageProperties.SOLR_REQUEST_HANDLER);

        // Throws on the first missing property and checks them in enum declaration order, so only
        // one gap is reported per call.
        for (StorageProperties property: requried) {
            if (StringUtils.isEmpty(props.getProperty(property.toString()))) {
                throw new ClientException("Can't initialize service without "  + property);
            }
        }

        m_domain = props.getProperty(StorageProperties.DOMAIN.toString());

        m_serviceName = props.getProperty(StorageProperties.SERVICE_NAME.toString());

        m_userName = props.getProperty(StorageProperties.USER_NAME.toString());

        m_password = props.getProperty(StorageProperties.PASSWORD.toString());

        m_container = props.getProperty(StorageProperties.CONTAINER.toString());

        m_storageUrl = props.getProperty(StorageProperties.STORAGE_URL.toString());

        // A value of "0" or "-5", or anything above SWIFT_MAX_FILE_SIZE, becomes
        // SWIFT_MAX_FILE_SIZE. A missing value falls back to SLO_MAX_SEGMENT_SIZE. A non-numeric
        // value throws NumberFormatException rather than ClientException.
        if (StringUtils.isNotEmpty(props.getProperty(StorageProperties.SEGMENT_SIZE.toString()))) {
            m_segmentSize = Long.parseLong(props.getProperty(StorageProperties.SEGMENT_SIZE.toString()));
            if (getSegmentSize() <= 0 || getSegmentSize() > CloudConfigParams.SWIFT_MAX_FILE_SIZE) {
                setSegmentSize(CloudConfigParams.SWIFT_MAX_FILE_SIZE);
            }
        } else {
            //set to a default value
            m_segmentSize = CloudConfigParams.SLO_MAX_SEGMENT_SIZE;
        }

        m_oscsConnectionFactory = new OSCSConnectionFactory(getStorageUrl(),
                                                            getServiceName(),
                                                            getDomain(),
                                                            getUserName(), getPassword());
        // Asks for an auth token before any container request is made.
        m_oscsConnectionFactory.getAuthToken(false);

        // An unsuccessful reply stops init here, before the mapper and Solr are set up.
        try (final OSCReply reply = m_oscsConnectionFactory.createContainer(getContainer())) {
            if (!reply.getSuccessful()) {
                throw new ClientException("failed to create container " + getContainer());
            }
        }

        // For a container "files" this gives "files_segments". upload builds the same name from
        // whatever container it is given, but init creates it only for the configured one.
        final String segmentsContainer = getContainer() + DEFAULT_SEGMENT_CONTAINER_POSTFIX;

        try (final OSCReply reply = m_oscsConnectionFactory.createContainer(segmentsContainer)) {
            if (!reply.getSuccessful()) {
                throw new ClientException("failed to create container " + segmentsContainer);
            }
        }

        m_mapper = new ObjectMapper();
        initSolr(props);
    }

    private void initSolr(Properties props) throws ClientException {
        // Boolean.parseBoolean gives false for a missing value or anything but "true" in any case,
        // so Solr stays off unless it is enabled explicitly.
        boolean solrEnabled = Boolean.parseBoolean(props.getProperty(StorageProperties.SOLR_ENABLED.toString()));
        if (solrEnabled) {
            String url = props.getProperty(StorageProperties.SOLR_URL.toString());
            if (StringUtils.isEmpty(url)) {
                throw new ClientException("Solr URL not set correctly");
            }
            this.m_solrService = new SolrServiceImpl();
            // The request handler is optional and defaults to "/update/extract".
            String requestHandler = props.getProperty(StorageProperties.SOLR_REQUEST_HANDLER.toString(), "/update/extract");
            m_solrService.init(url, requestHandler);
            m_solrEnabled =  true;
        }

    }

    @Override
    public void processStream(UCRStreamProcessor processor, String uuid) throws ClientException {
        // Treats the object as an ordinary object, not as a segment manifest.
        processStream(processor, uuid, false);
    }

    public void processStream(UCRStreamProcessor processor, String uuid, boolean isMultipart) throws ClientException {
        // Reads from the container configured in init.
        processStream(processor, uuid, getContainer(), isMultipart);
    }

    /*
     * Read in an object from the cloud as a stream and verify its MD5 against the Etag header.
     */
    public void processStream(final UCRStreamProcessor processor, final String uuid, final String containerName, final boolean isMultiPartManifest)
                                                throws ClientException {
        //this will download the manifest file in case the file was uploaded in segments
        try (final OSCReply reply = m_oscsConnectionFactory.get(containerName, uuid, isMultiPartManifest)) {
            // The digest is created before the reply is checked and is fed only through the
            // DigestInputStream below.
            MessageDigest md = UploadStreamSegmentUtil.getMessageDigest();

            if (!reply.getSuccessful())
                throw new ClientException("Unable to download object with name: " + uuid);

            String digest = "";
                try (InputStream inputStream = reply.getData()) {
                 try (DigestInputStream dis = new DigestInputStream(inputStream, md)) {
                        // now just chunk our way along to read through all of the data
                        long length = reply.getContentLength();
                        // The MD5 covers only the bytes the processor actually reads from dis, so
                        // a processor that stops early yields a digest that differs from the Etag.
                        processor.processStream(dis, length);
                        // digest() finalises and resets the MessageDigest. The hex string is what
                        // gets compared with the Etag header.
                        digest = UploadStreamSegmentUtil.getMD5String(dis.getMessageDigest().digest());
                        LOGGER.trace("Computed MD5: {}", digest);
                    }
                }

            LOGGER.trace("Header eTag : {} ", reply.getHeader("Etag"));

            // A mismatch is logged at warn level only; the method still returns normally.
            if (!reply.getHeader("Etag").equals(digest)) {
                LOGGER.warn("MD5 verification failed. Downloaded MD5: {}", digest);
            }
        } catch (Exception exception) {
            LOGGER.warn("Failure downloading file: {} , failure message {}", uuid, exception.getMessage());
            // Callers only ever see ClientException: existing ones are rethrown as they are and
            // anything else is wrapped.
            throw (exception instanceof ClientException) ? (ClientException) exception : new ClientException(exception);
        }
    }

    @Override
    public long upload(String objectName, InputStream data, long size) throws ClientException, ServiceException {
        // Uploads into the container configured in init.
        return upload(getContainer(), objectName, data, size);
    }

    @SuppressWarnings("resource")
    public long upload(final String containerName, final String uuid, final InputStream data, final long size) throws ClientException, ServiceException {
        final String segmentsContainer = containerName + DEFAULT_SEGMENT_CONTAINER_POSTFIX;
        // Set only when an existing object is a static large object. Its deletion is postponed
        // until the new data is already stored.
        boolean deleteExisting = false;

        // Probes for an existing object with a GET; an unsuccessful reply means the name is free.
        try (final OSCReply reply = m_oscsConnectionFactory.get(containerName, uuid)) {
            if (reply.getSuccessful()) {
                if (!getOverwriteObjects()) {
                    throw new ObjectExistsException(uuid, containerName);
                } else {
                    // The put of the new object replaces the existing one, so a failed upload
                    // leaves it in place. Only a large object is deleted, with its segments,
                    // just before the new object takes its name.
                    deleteExisting = "True".equalsIgnoreCase(reply.getHeader("X-Static-Large-Object"));
                }
            }

        } catch (ObjectExistsException existsException) {
            // Rethrown first so it passes through unwrapped, rather than being logged and wrapped
            // by the next clause.
            throw existsException;
        } catch (ClientException clientException) {
            LOGGER.error("failed to verify if object exists: Exception: {}", clientException.getMessage());
            throw new ClientException(clientException);
        }

        // The declared size is compared with the segment size to decide between a segmented and a
        // single upload.
        UploadStreamSegmentUtil uploadSegmentUtil = new UploadStreamSegmentUtil(data, getSegmentSize(), size);

        LOGGER.info("Uploading  : {}  ", uuid);


        // One timestamp is shared by every segment of this upload and passed to each segment
        // upload together with its index.
        long timestamp = System.currentTimeMillis();
        if (uploadSegmentUtil.isSegmented()) {
            Integer index = 0;
            try {
                do {
                    try (InputStream in = uploadSegmentUtil.createSegment()) {
                        LOGGER.info("Uploading segment {}", index);

                        SLOSegmentManifest manifest = UploadStreamSegmentUtil.uploadSegmentStream(in, uuid, timestamp,
                                index,
                                segmentsContainer,
                                m_oscsConnectionFactory);
                        // The manifest entry is recorded before the byte check, so a zero-byte
                        // segment is also removed by deleteSegments.
                        uploadSegmentUtil.getSegments().add(manifest);

                        // A segment that reads no data aborts the upload rather than looping
                        // forever on an empty stream.
                        if (manifest.getBytes() <= 0) {
                            throw new ClientException("Expected to read more than zero bytes in a segment. ");
                        }
                        index++;
                        // Running total of bytes sent. It is returned as the upload size once the
                        // manifest is stored.
                        uploadSegmentUtil.incrementNread(manifest.getBytes());
                    } catch (ClientException segmentException) {
                        //if there was an error, then delete any segments if they exist
                        LOGGER.error(segmentException.getMessage());
                        // Removes every segment uploaded so far, including the failed one if it
                        // was recorded, then rethrows the original exception.
                        deleteSegments(uploadSegmentUtil);
                        throw segmentException;
                    }
                    //should do a loop till there's data to upload
                } while (uploadSegmentUtil.hasMore());
            } catch (IOException ioException) {
                // Covers I/O failures from creating or closing a segment stream and from hasMore.
                // Already uploaded segments are removed before the exception is wrapped.
                LOGGER.error("IO Exception {}", ioException);
                deleteSegments(uploadSegmentUtil);
                throw new ClientException(ioException);
            }

            boolean manifestUploaded = false;
            try {
                // Serialises the recorded segment list before touching any existing object, so a
                // JSON failure leaves the old object in place.
                String json = m_mapper.writeValueAsString(uploadSegmentUtil.getSegments());
                if (deleteExisting) {
                    deleteObject(containerName, uuid);
                }
                // The manifest put under the object name is what joins the segments into one
                // object.
                UploadStreamSegmentUtil.doSloManifestPut(m_oscsConnectionFactory, containerName, uuid, json);
                // Set right after the manifest put, so a later failure such as Solr indexing keeps
                // the segments that the stored manifest points to.
                manifestUploaded = true;
                LOGGER.info("Done with uploading the segmented file " + uuid + ".");
                createSolrDocument(uuid);
                return uploadSegmentUtil.getNread();
            } catch (JsonProcessingException jsonException) {
                LOGGER.error("error creating json for manifest file");
                deleteSegments(uploadSegmentUtil);
                throw new ClientException(jsonException);
            } catch (Exception exception) {
                LOGGER.warn("Failed to upload manifest file for  " + uuid + ".");
                if (!manifestUploaded) {
                    deleteSegments(uploadSegmentUtil);
                }
                throw new ClientException(exception);
            }
        } else {
            // For a single upload the old large object, if there is one, is removed just before
            // the new data is put.
            if (deleteExisting) {
                deleteObject(containerName, uuid);
            }
            final SLOSegmentManifest manifest = UploadStreamSegmentUtil.uploadFullStream(containerName, uuid, data, size, m_oscsConnectionFactory);
            createSolrDocument(uuid);
            // Returns the byte count reported for the single upload rather than the declared size.
            return  manifest.getBytes();
        }
    }

    /**
     * Deletes only the segments recorded in the util, each from the container stored in its own
     * manifest entry. The replies are closed without being inspected.
     */
    private void deleteSegments(UploadStreamSegmentUtil uploadSegmentUtil) throws ClientException {
        for (SLOSegmentManifest manifest: uploadSegmentUtil.getSegments()) {
            try (final OSCReply reply = m_oscsConnectionFactory.delete(false, manifest.getSegmentContainer(), manifest.getObjectName())) {
            }
        }
    }

    /**
     * Does nothing unless initSolr enabled Solr, so uploads and copies still work without an
     * index.
     */
    private void createSolrDocument(String uuid) {
        if (m_solrEnabled && m_solrService != null) {
            m_solrService.addDocument(uuid);
        }
    }

    private void deleteSolrDocument(String uuid) {
        if (m_solrEnabled && m_solrService != null) {
            m_solrService.deleteDocument(uuid);
        }
    }

    public void deleteObject(String container, String uuid) throws ClientException {
        // The Solr document is removed only when the store reports a successful delete. An
        // unsuccessful reply raises no exception and leaves the index entry in place.
        try (final OSCReply reply = m_oscsConnectionFactory.delete(true, container, uuid)) {
            if (reply.getSuccessful()) {
                deleteSolrDocument(uuid);
            }
        }
    }

    @Override
    public void deleteObject(String uuid) throws ClientException {
        deleteObject(getContainer(), uuid);
    }

    @Override
    public Map<String, List<String>> getObjectHead(String uuid) throws ClientException {
        return getObjectHead(getContainer(), uuid);
    }

    @SuppressWarnings("resource")
    private Map<String, List<String>> getObjectHead(String container, String uuid) throws ClientException {
        // Returns whatever headers the reply carries, without checking whether the HEAD request
        // succeeded.
        try (final OSCReply reply = m_oscsConnectionFactory.head(container, uuid)) {
            return  reply.getAllHeaders();
        }
    }

    @SuppressWarnings("resource")
    @Override
    public void copyObject(String sourceContainer, String sourceObj, String destinationContainer, String destinatinObj) throws ClientException {
        // Throws on failure before indexing, so a document is added for the destination name only
        // after a successful copy.
        try (final OSCReply reply = m_oscsConnectionFactory.copyObject(sourceContainer, sourceObj, destinationContainer, destinatinObj)) {
            if (!reply.getSuccessful()) {
                throw new ClientException("failed to copy " + sourceObj + " to " + destinatinObj);
            }
            createSolrDocument(destinatinObj);
        }
    }

    @Override
    public void copyObject(String source, String destination) throws ClientException {
        // Copies within the configured container.
        copyObject(getContainer(), source, getContainer(), destination);
    }

    public boolean getOverwriteObjects() {
        return m_overwriteObjects;
    }

    public long getSegmentSize() {
        return m_segmentSize;
    }

    /**
     * Unlike init, no range check is applied here, and a new value affects only uploads that start
     * afterwards.
     */
    public void setSegmentSize(long segmentSize) {
        m_segmentSize = segmentSize;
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

    public String getStorageUrl() {
        return m_storageUrl;
    }

    public void setStorageUrl(String storageUrl) {
        this.m_storageUrl = storageUrl;
    }

    public ObjectMapper getMapper() {
        return m_mapper;
    }

    /**
     * upload writes the segment manifest JSON with this mapper, but init replaces it with a new
     * ObjectMapper, so a mapper set before init is discarded.
     */
    public void setMapper(ObjectMapper mapper) {
        this.m_mapper = mapper;
    }

    /**
     * Decides whether upload replaces an existing object or throws ObjectExistsException for it.
     */
    public void setOverwriteObjects(boolean overwriteObjects) {
        this.m_overwriteObjects = overwriteObjects;
    }

}
