/*
 * Serves Solr extraction requests whose file content lives in object storage rather than in the
 * request body. Each request first builds a new object store session and service from its
 * literal.* parameters. It then asks that service to download the document named by literal.id.
 * The download passes the stream to a callback, which wraps it as a ContentStream, feeds it to the
 * extraction loader with the request's update processor, and applies any commit or rollback the
 * parameters ask for. The session and service fields are shared by all requests and rebuilt on
 * every call.
 */
package com.pelsavia.ucr.objectstore.solr;

import com.pelsavia.ucr.DocumentActionsHandler;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRRepositoryFactory;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.objectstore.ObjectStoreActionsImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;

import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.ContentStream;
import org.apache.solr.handler.RequestHandlerUtils;
import org.apache.solr.handler.extraction.ExtractingRequestHandler;
import org.apache.solr.handler.loader.ContentStreamLoader;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorChain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>
 * This class reads the streaming content from object storage and embedded into
 * Solr service for indexing
 * </P>.
 */
public class ObjectStoreExtractingRequestHandler extends ExtractingRequestHandler {

	private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Request parameter naming the document; its value is both the id downloaded from storage and
	 * the name of the stream given to the loader.
	 */
	private static final String ID = "literal.id";

	protected static String TENANT_ID = "literal.tenantId";

	protected static String USER_ID = "literal.user_id";

	protected static String NAMESPACE = "literal.nameSpace";

	protected static String REGION = "literal.region";

	protected static String PRIVATE_KEY = "literal.privateKey";

	protected static String PRIVATE_KEY_PATH = "literal.privateKeyPath";

	protected static String FINGER_PRINT = "literal.fingerPrint";

	protected static String INSTANCE_NAME = "literal.instance";

	protected static String CUSTOMER_ID = "literal.customer";

	protected static String PRODUCT_NAME = "literal.product";

	protected static String BUCKET_NAME = "literal.bucketName";

	protected static String PROXY_HOST = "literal.proxyHost";

	protected static String PROXY_PORT = "literal.proxyPort";

	protected static String PASS_PHRASE = "literal.pass_phrase";

	protected static String CONN_TIMEOUT = "literal.connTimeout";

	protected static String READ_TIMEOUT = "literal.readTimeout";

	/**
	 * Both fields are set by initObjectStorage on every request and read only inside the
	 * synchronized block in handleRequestBody.
	 */
	private DocumentActionsHandler objectStoreService;

	private UCRSession session = null;

	@Override
	public void handleRequestBody(final SolrQueryRequest req, final SolrQueryResponse rsp) throws Exception {

		final SolrParams params = req.getParams();

		final UCRSession requestSession;
		final DocumentActionsHandler requestService;
		// Locking on this keeps one request's rebuild and copy together, so the locals hold the
		// session and service this call built even if another request rebuilds the fields right
		// after.
		synchronized (this) {
			initObjectStorage(params);
			requestSession = session;
			requestService = objectStoreService;
		}

		UpdateRequestProcessorChain processorChain = req.getCore().getUpdateProcessorChain(params);

		UpdateRequestProcessor processor = processorChain.createProcessor(req, rsp);

		log.info("start indexing");
		try {
			// The loader comes from the parent extraction handler and is paired with the same
			// processor that finish and close release below.
			final ContentStreamLoader documentLoader = newLoader(req, processor);
			final String documentId = params.get(ID);
			final UCRDocument content = new UCRDocument();
			content.setUuid(documentId);
			// downloadDocument calls this with the content stream and its length; indexing happens
			// inside this callback, not after downloadDocument returns.
			UCRStreamProcessor streamProcessor = new UCRStreamProcessor() {
				@Override
				public void processStream(InputStream is, long length) throws UniversalContentRepositoryException {

					// Name, size and stream come from the download; source info and content type
					// stay null, so no content type is given to the loader. getStream and
					// getReader hand out the same underlying stream, so reading through one
					// advances the other.
					ContentStream cstr = new ContentStream() {

						public String getName() {
							return documentId;
						}

						public String getSourceInfo() {
							return null;
						}

						public String getContentType() {
							return null;
						}

						public Long getSize() {
							return length;
						}

						public InputStream getStream() throws IOException {
							return is;
						}

						public Reader getReader() throws IOException {
							// No charset is passed, so bytes are decoded with the platform default
							// charset.
							return new InputStreamReader(is);
						}
					};
					try {
						documentLoader.load(req, rsp, cstr, processor);

						// Determine if we started a transaction and we should
						// commit/rollback
						RequestHandlerUtils.handleCommit(req, processor, params, false);
						RequestHandlerUtils.handleRollback(req, processor, params, false);
					} catch (Exception e) {

					  // Loader, commit and rollback failures all reach downloadDocument as this
					  // checked exception, with the cause kept.
					  throw new UniversalContentRepositoryException("Error in indexing document", e);

					}

				}
			};
			requestService.downloadDocument(requestSession, content, streamProcessor);

		} finally {
			// The nested finally makes close run even when finish throws.
			try {
				processor.finish();
			} finally {
				processor.close();
			}
		}

	}

	/**
	 * Replaces the shared session and service with ones built from this request's parameters, so
	 * callers must hold the lock on this. Each literal.* parameter is copied to the session
	 * property of the same name minus the prefix; for example, literal.bucketName=docs becomes
	 * property bucketName=docs, while literal.user_id goes to setUserId. An absent parameter
	 * yields null from params.get and is passed on as null. A UniversalContentRepositoryException
	 * raised while building the session or service becomes a SolrException with SERVER_ERROR,
	 * which fails the whole request.
	 */
	private void initObjectStorage(SolrParams params) {

		// Initializing object storage classes

		try {

			session = new UCRRepositoryFactory().createSession(RepositoryType.OBJECTSTORE);

			session.setProperty("tenantId", params.get(TENANT_ID));
			session.setProperty("nameSpace", params.get(NAMESPACE));
			session.setProperty("product", params.get(PRODUCT_NAME));
			session.setProperty("instance", params.get(INSTANCE_NAME));
			session.setProperty("customer", params.get(CUSTOMER_ID));
			session.setProperty("region", params.get(REGION));
			session.setUserId(params.get(USER_ID));
			session.setProperty("privateKey", params.get(PRIVATE_KEY));
			session.setProperty("privateKeyPath", params.get(PRIVATE_KEY_PATH));
			session.setProperty("fingerPrint", params.get(FINGER_PRINT));
			session.setProperty("bucketName", params.get(BUCKET_NAME));
			session.setProperty("proxyHost", params.get(PROXY_HOST));
			session.setProperty("proxyPort", params.get(PROXY_PORT));
			session.setProperty("pass_phrase", params.get(PASS_PHRASE));
			session.setProperty("connTimeout", params.get(CONN_TIMEOUT));
			session.setProperty("readTimeout", params.get(READ_TIMEOUT));

			log.info("session values : " + session );
			log.info("session user id : " + session.getUserId()  );

			objectStoreService = new ObjectStoreActionsImpl(session);
			log.info("objectStoreService initialized");

		} catch (UniversalContentRepositoryException e) {
			throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Error in connecting to Object Storage", e);
		}

	}
}
