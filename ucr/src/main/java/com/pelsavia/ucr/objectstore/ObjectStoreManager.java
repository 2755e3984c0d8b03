package com.pelsavia.ucr.objectstore;

import com.google.common.base.Strings;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.model.CreateBucketDetails;
import com.oracle.bmc.objectstorage.model.ListObjects;
import com.oracle.bmc.objectstorage.model.ObjectSummary;
import com.oracle.bmc.objectstorage.requests.CreateBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetBucketRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.responses.CreateBucketResponse;
import com.oracle.bmc.objectstorage.responses.DeleteBucketResponse;
import com.oracle.bmc.objectstorage.responses.GetBucketResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps one ObjectStorageClient whose credentials, timeouts and region are fixed from the session
 * given to the constructor. Later calls take only the namespace (and compartment when creating)
 * from their own session argument.
 */
public class ObjectStoreManager {

	private ObjectStorageClient m_objectStoreClient;
	private static final int DELETE_OBJECTS_THREAD_POOL_SIZE = 4;

	public ObjectStoreManager(UCRSession session) throws UniversalContentRepositoryException {

		// Fails before any key loading when neither an inline key nor a key path is set, so the
		// path branch below always receives a non-empty path.
		validateInitParams(session);

		SimplePrivateKeySupplier privateKeySupplier = new SimplePrivateKeySupplier();

		String privateKey = (String) session.getProperty("privateKey");
		String privateKeyPath = (String) session.getProperty("privateKeyPath");

		// An inline private key takes precedence over the key file path
		if (privateKey != null && !"".equals(privateKey.trim())) {
			privateKeySupplier.setPrivateKey(privateKey.trim());
		} else {
			// Reached only when the inline key is null or blank after trimming.
			try {
				privateKeySupplier.setPrivateKeyPath(privateKeyPath);
			} catch (IOException e) {
				throw new UniversalContentRepositoryException("Failed to load privateKey", e);
			}
		}

		final SimpleAuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
				.tenantId((String) session.getProperty("tenantId")).userId(session.getUserId())
				.fingerprint((String) session.getProperty("fingerPrint")).privateKeySupplier(privateKeySupplier)
				.passPhrase((String) session.getProperty("pass_phrase")).build();

		ClientConfiguration.ClientConfigurationBuilder clientConfigurationBuilder = ClientConfiguration.builder();

		// Timeouts are String properties in milliseconds. A non-numeric value throws
		// NumberFormatException from this constructor rather than
		// UniversalContentRepositoryException.
		if (session.getProperty("connTimeout") != null) {
			int connTimeout = Integer.parseInt((String) session.getProperty("connTimeout"));
			clientConfigurationBuilder.connectionTimeoutMillis(connTimeout);
		}

		if (session.getProperty("readTimeout") != null) {
			int readTimeout = Integer.parseInt((String) session.getProperty("readTimeout"));
			clientConfigurationBuilder.readTimeoutMillis(readTimeout);
		}

		ClientConfiguration clientConfig = clientConfigurationBuilder.build();

		m_objectStoreClient = new ObjectStorageClient(provider, clientConfig, new ObjectStoreClientConfigurator(session));

		// The region is applied only here, so sessions passed to later methods cannot move the
		// client to another region.
		String region = (String) session.getProperty("region");
		m_objectStoreClient.setRegion(region);
	}
	
	/**
	 * Create a bucket in the object store
	 *
	 * @param bucketName
	 * @param session 
	 * @return CreateBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public CreateBucketResponse createBucket(String bucketName, UCRSession session) throws UniversalContentRepositoryException {
		// Checks only the credential properties of this session; a missing namespace or
		// compartment is not caught here.
		validateInitParams(session);
		//create bucket in given compartment
		
		String namespaceName = (String) session.getProperty("nameSpace");
		String compartmentId = (String) session.getProperty("compartmentID");
		
		// Buckets are always created private and in the Standard tier.
		CreateBucketDetails bucketDetails = CreateBucketDetails.builder()
		    .name(bucketName)
		    .compartmentId(compartmentId)
		    .publicAccessType(CreateBucketDetails.PublicAccessType.NoPublicAccess)
		    .storageTier(CreateBucketDetails.StorageTier.Standard)
		    .build();
		CreateBucketRequest request = CreateBucketRequest.builder()
			    .namespaceName(namespaceName)
			    .createBucketDetails(bucketDetails)
			    .build();
		
		return m_objectStoreClient.createBucket(request);
	}

	/**
	 * Create a bucket using the name generated with this productName, instanceName and tenant name
	 * 
	 * @param productName
	 * @param instanceName
	 * @param tenantName
	 * @param session 
	 * @return CreateBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public CreateBucketResponse createBucket(String productName, String instanceName, String tenantName, UCRSession session) throws UniversalContentRepositoryException {
		return createBucket(ObjectStoreHelper.getBucketName(productName, instanceName, tenantName), session);		
	}
	
	/**
	 * Get the bucket associated with generated with this productName, instanceName and tenant name
	 * 
	 * @param productName
	 * @param instanceName
	 * @param tenantName
	 * @param session 
	 * @return GetBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public GetBucketResponse getBucket(String productName, String instanceName, String tenantName, UCRSession session) throws UniversalContentRepositoryException {
		return getBucket(ObjectStoreHelper.getBucketName(productName, instanceName, tenantName), session);
	}
	
	/**
	 * Get the bucket that the given bucketName refers 
	 * 
	 * @param bucketName
	 * @param session 
	 * @return GetBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public GetBucketResponse getBucket(String bucketName, UCRSession session) throws UniversalContentRepositoryException  {
		validateInitParams(session);
		String namespaceName = (String) session.getProperty("nameSpace");
		
		GetBucketRequest request = GetBucketRequest.builder()
				.namespaceName(namespaceName)
				.bucketName(bucketName)
				.build();
		
	    return m_objectStoreClient.getBucket(request);
	}
	
	/**
	 * Delete the bucket generated with this productName, instanceName and tenantName
	 * 
	 * @param productName
	 * @param instanceName
	 * @param tenantName
	 * @param session 
	 * @return DeleteBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public DeleteBucketResponse deleteBucket(String productName, String instanceName, String tenantName, UCRSession session) throws UniversalContentRepositoryException {
		return deleteBucket(ObjectStoreHelper.getBucketName(productName, instanceName, tenantName), session);
	}
	
	/**
	 * Delete the bucket that the bucketName refers
	 * 
	 * @param bucketName
	 * @param session 
	 * @return DeleteBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public DeleteBucketResponse deleteBucket(String bucketName, UCRSession session) throws UniversalContentRepositoryException {
		validateInitParams(session);
		String namespaceName = (String) session.getProperty("nameSpace");
		DeleteBucketRequest req = DeleteBucketRequest.builder().		
				bucketName(bucketName).
				namespaceName(namespaceName).
				build();
	    
		return m_objectStoreClient.deleteBucket(req); 
	}
	
	/**
	 * Removes all files from the bucket
	 * @param productName
	 * @param instanceName
	 * @param tenantName
	 * @param session
	 * @throws UniversalContentRepositoryException
	 */
	public void emptyBucket(String productName, String instanceName, String tenantName, UCRSession session) throws UniversalContentRepositoryException {				
		emptyBucket(ObjectStoreHelper.getBucketName(productName, instanceName, tenantName), session);
	}
	
	/**
	 * Removes all files from the given bucket name
	 * @param bucketName
	 * @param session
	 * @throws UniversalContentRepositoryException
	 */
	public void emptyBucket(String bucketName, UCRSession session) throws UniversalContentRepositoryException {
		validateInitParams(session);
		// A fresh four-thread pool is created for every call and is not reused.
		ExecutorService executors = Executors.newFixedThreadPool(DELETE_OBJECTS_THREAD_POOL_SIZE);
		final AtomicReference<RuntimeException> failure = new AtomicReference<>();
		try {
			String namespaceName = (String) session.getProperty("nameSpace");
			ListObjectsRequest.Builder builder = ListObjectsRequest.builder().
					namespaceName(namespaceName).
					bucketName(bucketName);

			// A null start token lists from the first object.
			String nextPageToken = null;
			do 
			{
				ListObjectsRequest req = builder.start(nextPageToken).build();
				ListObjectsResponse res = m_objectStoreClient.listObjects(req);

				ListObjects listObjs = res.getListObjects(); 
				List<ObjectSummary> objects = listObjs.getObjects();
				// Deletes run asynchronously while further pages are listed. The first exception thrown
				// inside a task is kept and rethrown to the caller once all tasks have finished.
				for (ObjectSummary obj:objects) {
					executors.execute(new Runnable(){
						@Override
						public void run() {
							DeleteObjectRequest dor = DeleteObjectRequest.builder().bucketName(bucketName).namespaceName(namespaceName).objectName(obj.getName()).build();
							try {
								m_objectStoreClient.deleteObject(dor);
							} catch (RuntimeException e) {
								failure.compareAndSet(null, e);
							}
						}
						
					});
				}
				// A null next-start marker means the last page was read and ends the loop.
				nextPageToken = listObjs.getNextStartWith();
				
			} while (nextPageToken != null);
		} finally {
			// Runs even if listing throws, so the pool never outlives the call. shutdown() still
			// lets already queued deletes finish.
			executors.shutdown();
			try {
				// The wait is effectively unbounded, so the method returns only after every
				// submitted delete has run.
				if (!executors.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)) {
					executors.shutdownNow(); 
				} 
			} catch (InterruptedException ie) {
			     // Cancels pending deletes and restores the interrupt flag so callers can still
			     // see the interruption.
			     executors.shutdownNow();
			     Thread.currentThread().interrupt();
			}
		}
		if (failure.get() != null) {
			throw new UniversalContentRepositoryException("Failed to delete objects from bucket " + bucketName, failure.get());
		}
	}

	/**
	 * Removes all objects in the bucket and delete the bucket.
	 * 
	 * @param productName
	 * @param instanceName
	 * @param tenantName
	 * @param session
	 * @return DeleteBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public DeleteBucketResponse forceDeleteBucket(String productName, String instanceName, String tenantName, UCRSession session) throws UniversalContentRepositoryException {
		// Order matters: emptyBucket returns only after its delete tasks finish, so deleteBucket
		// runs after the objects have been removed.
		validateInitParams(session);
		emptyBucket(productName, instanceName, tenantName, session);
		return deleteBucket(productName, instanceName, tenantName, session);
	}

	
	/**
	 * Removes all objects in the bucket and delete the bucket.
	 * @param bucketName
	 * @param session
	 * @return DeleteBucketResponse
	 * @throws UniversalContentRepositoryException
	 */
	public DeleteBucketResponse forceDeleteBucket(String bucketName, UCRSession session) throws UniversalContentRepositoryException {
		validateInitParams(session);
		emptyBucket(bucketName, session);
		return deleteBucket(bucketName, session);
	}

	//We just validate the minimum required to make a connection to the Object Store. We still don't know if the
	//namespace used here actually exists or we have appropriate roles
	private void validateInitParams(UCRSession session) throws UniversalContentRepositoryException {
		// The inline key counts as missing when it is blank after trimming, but the path, tenantId
		// and fingerprint are only checked for emptiness, so a whitespace-only value passes. Every
		// property is cast to String, and a non-String value throws ClassCastException.
		String privateKey = (String) session.getProperty("privateKey");
		Object value = session.getProperty("privateKeyPath");
		
		boolean privateKeyValid =  (privateKey != null && !"".equals(privateKey.trim()));
		boolean privateKeyPathValid = (value != null && !((String)value).isEmpty());
		if (!privateKeyPathValid && !privateKeyValid)
			throw new UniversalContentRepositoryException(
					"Either Private Key or path to private key should be specified for ObjectStore");
		
		value = session.getProperty("tenantId");
		if (value == null || ((String)value).isEmpty())
			throw new UniversalContentRepositoryException("Tenant OCID is not specified for ObjectStore");
		
		
		value = session.getProperty("fingerPrint");
		if (value == null || ((String)value).isEmpty())
			throw new UniversalContentRepositoryException("Fingerprint is not specified for ObjectStore");
		
		// The user OCID comes from the session's user ID, not from a session property.
		if(Strings.isNullOrEmpty(session.getUserId()))
			throw new UniversalContentRepositoryException("User OCID is not specified for ObjectStore");
	}
}
