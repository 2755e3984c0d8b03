/*
 * Connects to Oracle Cloud Object Storage with key-based credentials taken from session
 * properties, and stores, reads and deletes document content as objects named by each document's
 * UUID. When enabled, it mirrors uploads and deletes into a Solr index. The constructor validates
 * the properties, sets the JVM-wide address-cache TTL, builds the authentication provider and
 * client, and then starts Solr, closing the client if that step fails. Every CRUD method re-checks
 * the session's namespace and bucket settings and resolves the bucket either from an explicit name
 * or from a derived one. Search queries only Solr and returns documents that carry nothing but a
 * UUID.
 */
package com.pelsavia.ucr.objectstore;

import com.google.common.base.Strings;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.objectstorage.ObjectStorage;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.transfer.UploadConfiguration;
import com.oracle.bmc.objectstorage.transfer.UploadManager;
import com.pelsavia.ucr.DocumentActionsHandler;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.objectstore.solr.ObjectStoreSolrServiceImpl;
import com.pelsavia.ucr.securefiles.storage.cloud.UploadStreamSegmentUtil;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;
import com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of object store CRUD actions.
 */
public class ObjectStoreActionsImpl implements DocumentActionsHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectStoreActionsImpl.class);
    /**
     * Created once in the constructor. isAvailable reports whether it is non-null, and destroy
     * closes it.
     */
    private ObjectStorage m_objectStoreClient;
    private final String NETWORK_CACHE_TTL_KEY = "networkaddress.cache.ttl";
    /**
     * Value in seconds, used when neither the JVM security property nor the session supplies a
     * TTL.
     */
    private final String DEFUALT_NETWORK_CACHE_TTL = "60";
    /**
     * Set to true only after Solr initializes successfully. Each index helper checks both this
     * flag and the service reference.
     */
    private boolean m_solrEnabled;
    private SolrService m_solrService;

    public ObjectStoreActionsImpl(UCRSession session) throws UniversalContentRepositoryException {


        // Runs first, so a missing key, tenant, fingerprint or user id fails before any global
        // setting changes or any client is built.
        validateInitParams(session);
        // Changes a java.security property, which affects address caching for the whole JVM, not
        // just this client.
        setNetworkCacheTTL(session);
        SimplePrivateKeySupplier privateKeySupplier = new SimplePrivateKeySupplier();

        String privateKey = (String) session.getProperty(ObjectStoreConstants.PRIVATE_KEY);
        String privateKeyPath = (String) session.getProperty(ObjectStoreConstants.PRIVATE_KEY_PATH);

        // A non-blank inline key wins over the path. Validation has already ensured that at least
        // one of the two is present.
        if(privateKey != null && !"".equals(privateKey.trim())) {
            privateKeySupplier.setPrivateKey(privateKey.trim());
        } else {
            try {
                privateKeySupplier.setPrivateKeyPath(privateKeyPath);
            } catch (IOException e) {
                throw new UniversalContentRepositoryException("Failed to load privateKey", e);
            }
        }

        // The user id comes from the session itself, while the other credentials come from session
        // properties. The pass phrase may be absent.
        SimpleAuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId((String) session.getProperty(ObjectStoreConstants.TENANT_ID))
                .userId(session.getUserId())
                .fingerprint((String) session.getProperty(ObjectStoreConstants.FINGERPRINT))
                .privateKeySupplier(privateKeySupplier)
                .passPhrase((String)session.getProperty(ObjectStoreConstants.PASS_PHRASE)).build();

        ClientConfiguration.ClientConfigurationBuilder clientConfigurationBuilder = ClientConfiguration.builder();

        // Timeouts are stored as strings and parsed here, so a non-numeric value makes the
        // constructor throw NumberFormatException. An absent value leaves the SDK default in
        // place.
        if(session.getProperty(ObjectStoreConstants.CONN_TIMEOUT_MILLIS) != null) {
            int connTimeout = Integer.parseInt((String) session.getProperty(ObjectStoreConstants.CONN_TIMEOUT_MILLIS));
            clientConfigurationBuilder.connectionTimeoutMillis(connTimeout);
        }

        if(session.getProperty(ObjectStoreConstants.READ_TIMEOUT_MILLIS) != null) {
            int readTimeout = Integer.parseInt((String) session.getProperty(ObjectStoreConstants.READ_TIMEOUT_MILLIS));
            clientConfigurationBuilder.readTimeoutMillis(readTimeout);
        }

        ClientConfiguration clientConfig = clientConfigurationBuilder.build();

        m_objectStoreClient = new ObjectStorageClient(provider,
                clientConfig, new ObjectStoreClientConfigurator(session));
        String region = (String) session.getProperty(ObjectStoreConstants.REGION);
        m_objectStoreClient.setRegion(region);
        // If Solr setup fails, the already-built client is closed so it is not leaked. A close
        // failure is attached as suppressed, and the original error is rethrown.
        try {
            initSolr(session);
        } catch (UniversalContentRepositoryException | RuntimeException e) {
            try {
                m_objectStoreClient.close();
            } catch (Exception closeEx) {
                e.addSuppressed(closeEx);
            }
            throw e;
        }
    }

    /**
     * Precedence is a usable JVM value, then the session property, then 60. For example, if the
     * JVM is unset and the session gives "30", the result is 30. If the JVM value is "-1" and the
     * session has none, the result is 60. An existing JVM value such as "10" is written back
     * unchanged.
     */
    private void setNetworkCacheTTL(UCRSession session) {

        String ttl = Security.getProperty(NETWORK_CACHE_TTL_KEY);
        if(ttl == null || "-1".equals(ttl)) {
            ttl = (String)session.getProperty(ObjectStoreConstants.NETWORK_CACHE_TTL);
        }

        if(ttl == null) {
            LOGGER.info("Network Addess cache time-to-live is not set. Defaulting it to "+ DEFUALT_NETWORK_CACHE_TTL);
            ttl = DEFUALT_NETWORK_CACHE_TTL;
        }

        Security.setProperty(NETWORK_CACHE_TTL_KEY, ttl);
    }

    /**
     * The properties must be Strings, because a value of another type fails the cast with
     * ClassCastException. The key counts as present only if it is non-blank after trimming, while
     * the path only needs to be non-empty.
     */
    private void validateInitParams(UCRSession session) throws UniversalContentRepositoryException {
        String privateKey = (String) session.getProperty(ObjectStoreConstants.PRIVATE_KEY);

        Object val = session.getProperty(ObjectStoreConstants.PRIVATE_KEY_PATH);
        boolean isPrivateKeyValid = privateKey != null && !"".equals(privateKey.trim());
        boolean isPrivateKeyPathValid = val != null && !((String)val).isEmpty();
        if(!isPrivateKeyPathValid && !isPrivateKeyValid) {
            throw new UniversalContentRepositoryException("Either Private Key or path to private key should be specified for ObjectStore");
        }

        val = session.getProperty(ObjectStoreConstants.TENANT_ID);
        if(val == null || ((String)val).isEmpty()) {
            throw new UniversalContentRepositoryException("Tenant OCID is not specified for ObjectStore");
        }

        val = session.getProperty(ObjectStoreConstants.FINGERPRINT);
        if(val == null || ((String)val).isEmpty()) {
            throw new UniversalContentRepositoryException("Fingerprint is not specified for ObjectStore");
        }

        if(Strings.isNullOrEmpty(session.getUserId())) {
            throw  new UniversalContentRepositoryException("User OCID is not specified for ObjectStore");
        }
    }

    @Override
    public boolean isAvailable() {
        return m_objectStoreClient != null;
    }


    /**
     * The object name is the document UUID, and overwrite is allowed, so uploading the same UUID
     * again replaces the stored content. Solr is indexed only after the upload returns, so a
     * failed upload leaves the index untouched.
     */
    @Override
    public UploadManager.UploadResponse uploadDocument(UCRSession session, UCRDocument document, InputStream data, long length, ExecutorService executorService) throws UniversalContentRepositoryException {

        validateInputForDocumentCRUD(session);
        String namespaceName = (String) session.getProperty(ObjectStoreConstants.NAMESPACE_NAME);
        String bucketName = getBucketName(session);
        UploadConfiguration uploadConfig = UploadConfiguration.builder().allowMultipartUploads(true).allowParallelUploads(true).build();

        PutObjectRequest req = PutObjectRequest.builder().bucketName(bucketName).namespaceName(namespaceName).objectName(document.getUuid()).build();
        UploadManager.UploadRequest uploadReq = UploadManager.UploadRequest.builder(data, length).allowOverwrite(true).parallelUploadExecutorService(executorService).build(req);

        UploadManager.UploadResponse uploadResponse = new UploadManager(m_objectStoreClient, uploadConfig).upload(uploadReq);

        createSolrDocument(document.getUuid());
        return uploadResponse;
    }

    @Override
    public UploadManager.UploadResponse copyDocument(UCRSession session, UCRDocument fromDocument, UCRDocument toDocument) throws UniversalContentRepositoryException {
        validateInputForDocumentCRUD(session);

        // With equal UUIDs, the upload would overwrite the very object being read, so that case is
        // rejected.
        if(fromDocument.getUuid().equals(toDocument.getUuid())) {
            throw new UniversalContentRepositoryException("Source and destination can't be same for copyDocument");
        }

        GetObjectResponse from = getDocumentDetails(session, fromDocument);
        // uploadDocument indexes the copy.
        UploadManager.UploadResponse uploadResponse;
        try {
            uploadResponse = uploadDocument(session, toDocument, from.getInputStream(), from.getContentLength(), null);
        } finally {
            try {
                from.getInputStream().close();
            } catch (IOException e) {
                LOGGER.warn("Failed to close source document stream", e);
            }
        }
        return uploadResponse;
    }

    @Override
    public GetObjectResponse getDocumentDetails(UCRSession session, UCRContent details) throws UniversalContentRepositoryException{
        validateInputForDocumentCRUD(session);
        String namespaceName = (String) session.getProperty(ObjectStoreConstants.NAMESPACE_NAME);
        String bucketName = getBucketName(session);
        GetObjectRequest req = GetObjectRequest.builder().namespaceName(namespaceName).bucketName(bucketName).objectName(details.getUuid()).build();

        // The response holds an open content stream. The callers here, copyDocument and
        // downloadDocument, close it themselves.
        return m_objectStoreClient.getObject(req);
    }

    @Override
    public void downloadDocument(UCRSession session, UCRContent details, UCRStreamProcessor processor) throws ClientException, IOException, UniversalContentRepositoryException {
        validateInputForDocumentCRUD(session);

        GetObjectResponse res = getDocumentDetails(session, details);
        MessageDigest md = UploadStreamSegmentUtil.getMessageDigest();
        // Stays empty if processing throws, but in that case the exception propagates before the
        // comparison below.
        String digest = "";
        try(InputStream inputStream = res.getInputStream();
            DigestInputStream dis = new DigestInputStream(inputStream, md)) {
            long length = res.getContentLength();
            processor.processStream(dis, length);
            // The digest must be taken inside the try block, after processing and before the
            // streams close.
            // Object Storage sends the MD5 in base64.
            digest = Base64.getEncoder().encodeToString(dis.getMessageDigest().digest());
        }

        // A mismatch is only logged, and the processor's work stands. When the store returns no
        // MD5 the check is skipped. If the processor stops reading early, the digest covers only
        // the bytes it read, so this warning fires.
        if(res.getContentMd5() != null && !res.getContentMd5().equals(digest)) {
            LOGGER.warn("MD5 verification failed. Calculated MD5: {}, ObjectStore MD5: {}", digest, res.getContentMd5());
        }
    }

    @Override
    public DeleteObjectResponse deleteDocument(UCRSession session, UCRContent details) throws UniversalContentRepositoryException {

        validateInputForDocumentCRUD(session);
        String namespaceName = (String) session.getProperty(ObjectStoreConstants.NAMESPACE_NAME);
        String bucketName = getBucketName(session);
        DeleteObjectRequest req = DeleteObjectRequest.builder().namespaceName(namespaceName).bucketName(bucketName).objectName(details.getUuid()).build();
        // The index entry is removed only after the object delete returns. If the delete throws,
        // the Solr entry remains.
        DeleteObjectResponse deleteObjectResponse = m_objectStoreClient.deleteObject(req);
        deleteSolrDocument(details.getUuid());
        return deleteObjectResponse;
    }

    @Override
    public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criterion) {
        // Only the criteria title becomes the Solr query.
        String query = criterion.getTitle();
        List<String> resultUuids = searchSolrDocument(query);

        List<UCRContent> documents = new ArrayList<>();

        if(resultUuids != null && resultUuids.size() > 0) {
            for (String uuid : resultUuids) {
                UCRDocument document = new UCRDocument();
                document.setUuid(uuid);

                documents.add(document);
            }
        }

        // The result is empty when Solr is disabled or finds nothing. Each element is a new
        // UCRDocument with only its UUID filled in.
        return  documents.toArray(new UCRDocument[documents.size()]);
    }

    @Override
    public void destroy() throws Exception {
         m_objectStoreClient.close();
    }

    /**
     * An explicit bucket name wins. Otherwise a name is derived. For example, product "p",
     * instance "i" and customer "c" yield "cegbu_p_c_i", because the helper takes the customer id
     * as its tenant argument.
     */
    private String getBucketName(UCRSession session) {
        String bucketName = (String) session.getProperty(ObjectStoreConstants.BUCKET_NAME);
        if(!Strings.isNullOrEmpty(bucketName)) {
            return bucketName;
        }

        String productName = (String) session.getProperty(ObjectStoreConstants.PRODUCT_NAME);
        String instanceName = (String) session.getProperty(ObjectStoreConstants.INSTANCE_NAME);
        String customerID = (String) session.getProperty(ObjectStoreConstants.CUSTOMER_ID);

        return ObjectStoreHelper.getBucketName(productName, instanceName, customerID);
    }

    /**
     * Mirrors getBucketName: either a bucket name or all three naming parts must be present. For
     * example, a product and a customer without an instance, and no bucket name, is rejected. A
     * namespace is always required.
     */
    private void validateInputForDocumentCRUD(UCRSession session) throws UniversalContentRepositoryException {

        String namespaceName = (String) session.getProperty(ObjectStoreConstants.NAMESPACE_NAME);
        String bucketName = (String) session.getProperty(ObjectStoreConstants.BUCKET_NAME);
        String productName = (String) session.getProperty(ObjectStoreConstants.PRODUCT_NAME);
        String customerId = (String) session.getProperty(ObjectStoreConstants.CUSTOMER_ID);
        String instanceName = (String) session.getProperty(ObjectStoreConstants.INSTANCE_NAME);

        if( Strings.isNullOrEmpty(bucketName) && (Strings.isNullOrEmpty(productName)
                || Strings.isNullOrEmpty(instanceName) || Strings.isNullOrEmpty(customerId))) {
            throw new UniversalContentRepositoryException("Either Bucket Name or Product name, Instance name and Customer Id are required to upload the document");
        }

        if(Strings.isNullOrEmpty(namespaceName)) {
            throw new UniversalContentRepositoryException("Namespace name is required to upload the document");
        }
    }


    /**
     * Does nothing when Solr is off, so uploads work without an index.
     */
    private void createSolrDocument(String uuid) {
        if(m_solrEnabled && m_solrService != null) {
            m_solrService.addDocument(uuid);
        }
    }

    private void deleteSolrDocument(String uuid) {
        if(m_solrEnabled && m_solrService != null) {
            m_solrService.deleteDocument(uuid);
        }
    }

    private List<String> searchSolrDocument(String query) {
        if(m_solrEnabled && m_solrService != null) {
            return m_solrService.search(query);
        }
        // Returns an immutable empty list, which search treats the same as no hits.
        return Collections.emptyList();
    }

    private void initSolr(UCRSession session) throws UniversalContentRepositoryException {
        // Only the string "true", ignoring case, enables Solr. A missing or any other value leaves
        // it off.
        boolean solrEnabled = Boolean.parseBoolean((String) session.getProperty(ObjectStoreConstants.SOLR_ENABLED));

        if(solrEnabled) {
            String url = (String)session.getProperty(ObjectStoreConstants.SOLR_URL);
            if(Strings.isNullOrEmpty(url)) {
                throw new UniversalContentRepositoryException("Solr URL not set correctly");
            }

            m_solrService = new ObjectStoreSolrServiceImpl(session);
            // Solr's extracting request handler path, passed to the service as the update
            // endpoint.
            String requestHandler = "/update/extract";
            m_solrService.init(url,requestHandler);
            // Set only after init returns, so a failed init leaves indexing off.
            m_solrEnabled = true;
        }
    }
}
