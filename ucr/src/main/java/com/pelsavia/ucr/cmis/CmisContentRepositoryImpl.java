/*
 * Adapts the repository interface to a CMIS back end by forwarding each call to one
 * CmisRepositoryContext, which init builds from the session's properties and keeps in a field.
 * Many operations also pass the schema stored by setSchema, so setSchema is expected to run before
 * calls such as addDocument, addFolder, delete, move or search. init must precede any call that
 * touches the context; only isAvailable, addDocument, addFolder and getFolderChildren check
 * isInitialized first and return false or null instead. The byte-array overloads wrap their data
 * in a stream and delegate to the stream overloads. The capability flags give fixed answers,
 * except reference support, which depends on the product name the context reports.
 */
package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRCopyResult;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFeatureNotSupportedException;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRSchema;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSearchRestrictions;
import com.pelsavia.ucr.UCRSecurityManager;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRStreamProcessor;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.dao.CRSecureDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;

/**
 * Implements a UniversalContentRepository based on the CMIS standard. This class is a thin facade that translates the
 * UCRAPI calls to {@link CmisRepositoryContext}.
 */
public class CmisContentRepositoryImpl implements UniversalContentRepository {

	/**
	 * Set by setSchema and handed to the context on many calls; it stays null until set, and this
	 * class never checks it for null itself.
	 */
	private UCRSchema m_schema;
	/**
	 * Only stored and returned here; no method in this class consults it.
	 */
	private UCRSecurityManager m_securityManager;
	/**
	 * Null until init succeeds, and isInitialized tests exactly this, so a failed init leaves the
	 * repository reporting itself uninitialized.
	 */
	private CmisRepositoryContext m_context = null;
	/**
	 * When true, login skips the per-session multi-user login on the context.
	 */
	private boolean m_isSingleUserMode;

	@Override
	public void setDAO(CRSecureDAO dao) {
	}

	@Override
	public void init(UCRSession ucrSession) throws UniversalContentRepositoryException {
		try {
			// The property is cast to String, and parseBoolean yields true only for a
			// case-insensitive "true", so a missing (null) property means multi-user mode; a
			// non-String value fails the cast and is wrapped by the catch below.
			m_isSingleUserMode = Boolean.parseBoolean((String)ucrSession.getProperty("isSingleUserMode"));
			// Built only after the mode flag is parsed; if construction throws, the field keeps
			// its previous value.
			m_context = new CmisRepositoryContext(ucrSession);
		}
		catch(Exception e) {
			// Any exception, checked or unchecked, is wrapped with the session's string form in
			// the message.
			throw new UniversalContentRepositoryException("Failed to initialize the cmis content repository: " +
																ucrSession, e);
		}
	}

	@Override
	public boolean isInitialized() {
		return this.m_context != null;
	}

	@Override
	public boolean isAvailable() {
		if (!this.isInitialized())
			return false;

		// Asks the context only once one exists, so before init this answers false instead of
		// touching a null field.
		return this.m_context.isAvailable();
	}

	@Override
	public UCRDocument addDocument(UCRSession session, UCRDocument document, long length, InputStream data, Calendar calendar)
			throws UniversalContentRepositoryException {

		if (!this.isInitialized())
			return null;
		
		// The declared length and calendar are not forwarded; the context reads the stream itself
		// and uses the current schema.
		return this.m_context.addDocument(this.m_schema, session, document, data);
	}

	@Override
	public UCRDocument addDocument(UCRSession session, UCRDocument document, byte[] data, Calendar calendar)
			throws UniversalContentRepositoryException {
		try(
			ByteArrayInputStream bais = new ByteArrayInputStream(data)
		) {
			// Delegates with the array length as the declared length, e.g. a 4-byte array becomes
			// a stream with length 4; a null array fails in the stream constructor with
			// NullPointerException, and the catch exists because the close declared by InputStream
			// throws IOException.
			return this.addDocument(session, document, data.length, bais, calendar);
		}catch(IOException ioe) {
			throw new UniversalContentRepositoryException("Failed to open add stream", ioe);
		}
	}

	@Override
	public void destroy(UCRSession session) throws UniversalContentRepositoryException {
		// The field is not cleared afterwards, so isInitialized still reports true once the
		// context is destroyed.
		this.m_context.destroy();
	}

	@Override
	public void processStreamData(UCRSession session, String uuid, String versionLabel, UCRStreamProcessor processor, UCRAuditType action)
			throws UniversalContentRepositoryException {

		try {
			// Streams the requested version straight into the caller's processor; the session and
			// audit action are not passed on to the context.
			this.m_context.getData(uuid, versionLabel, processor);
		} catch (CmisRepositoryException e) {
			// A CmisRepositoryException is wrapped with the uuid in the message.
			throw new UniversalContentRepositoryException("Failed getting data for " + uuid, e);
		}
	}

	@Override
	public byte[] getData(UCRSession session, String uuid, String versionLabel, UCRAuditType action)
			throws UniversalContentRepositoryException {

		// Collects the whole stream into a byte-array processor and returns its buffer, so the
		// full document is held in memory at once.
		UCRByteArrayStreamProcessor proc = new UCRByteArrayStreamProcessor();
		this.processStreamData(session, uuid, versionLabel, proc, action);
		return proc.getData();
	}

	@Override
	public UCRFolder addFolder(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
		if (!this.isInitialized())
			return null;
		
		return this.m_context.addFolder(this.m_schema, session, folder);
	}

	@Override
	public UCRContent getDetails(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		return this.m_context.getDetails(session, content);
	}

	@Override
	public void delete(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		this.m_context.delete(this.m_schema, content);
	}

	@Override
	public UCRContent move(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		return this.m_context.move(this.m_schema, session, content);
	}

	@Override
	public UCRContent update(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		return this.m_context.update(session, content);
	}

	@Override
	public String getRoot(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		return this.m_context.getDocumentRoot(this.m_schema, content);
	}

	@Override
	public UCRDocument checkout(UCRSession session, UCRContent content, Calendar calendar)
			throws UniversalContentRepositoryException {
		return this.m_context.checkout(session, content);
	}

	@Override
	public UCRDocument checkin(UCRSession session, UCRContent content, String comments, long length, InputStream data, Calendar calendar)
			throws UniversalContentRepositoryException {
		// As with addDocument, the declared length and calendar are not forwarded; the context
		// consumes the stream directly.
		return this.m_context.checkin(session, content, comments, data);
	}

	@Override
	public UCRDocument checkin(UCRSession session, UCRContent content, String comments, byte[] data, Calendar calendar)
			throws UniversalContentRepositoryException {
		try(
			ByteArrayInputStream bais = new ByteArrayInputStream(data)
		) {
			// Same wrapping as the byte-array addDocument: the array length becomes the declared
			// length, and the stream is closed when the call returns.
			return this.checkin(session, content, comments, data.length, bais, calendar);
		}catch(IOException ioe) {
			throw new UniversalContentRepositoryException("Failed to open check-in stream", ioe);
		}
	}

	@Override
	public UCRDocument undoCheckout(UCRSession session, String uuid) throws UniversalContentRepositoryException {
		return this.m_context.undoCheckout(session, uuid);
	}

	@Override
	public UCRDocument[] getVersionHistory(UCRSession session, String uuid) throws UniversalContentRepositoryException {
		return this.m_context.getVersionHistory(session, uuid);
	}

	@Override
	public UCRAuditHistory getAuditHistory(UCRSession session, String uuid, int limit) throws UniversalContentRepositoryException {
		// The limit goes straight to the context, which decides how many audit entries to return.
		return this.m_context.getAuditHistory(uuid, limit);
	}

	@Override
	public UCRContent[] search(UCRSession session, UCRFolder folder, UCRSearchCriteria criterion)
			throws UniversalContentRepositoryException {

		return this.m_context.search(this.m_schema, session, folder, criterion);
	}

	@Override
	public void addReference(UCRSession session, UCRReference reference) throws UniversalContentRepositoryException {
		this.m_context.addReference(reference);
	}

	@Override
	public UCRDocument[] getRecentDocuments(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
		return this.m_context.getRecentDocuments(this.m_schema, session, folder);
	}

	@Override
	public void addRecentDocuments(UCRSession session, UCRFolder folder, List<String> uuids)
			throws UniversalContentRepositoryException {
		this.m_context.addRecentDocuments(this.m_schema, folder, uuids);
	}

	@Override
	public void setLogger(Logger logger) {
		UCRLogger.setLog(logger);
		// The first message goes through the logger just installed; it is set through a static
		// method, so it is not tied to this instance.
		UCRLogger.getLog().info("Logger has been configured.");
	}

	@Override
	public String getRepositoryRoot(UCRSession session) throws UniversalContentRepositoryException {
		return this.m_context.getRepositoryRoot();
	}

	@Override
	public UCRSearchRestrictions getSearchRestrictions() {
		// Fixed answers whatever the back end: searching by last modifier, limiting results to
		// current versions and searching references are all reported as unavailable.
		UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
		restrictions.setCanSearchLastModifiedBy(false);
		restrictions.setCanSearchCurrentVersionOnly(false);
		restrictions.setCanSearchReferences(false);

		return restrictions;
	}

	@Override
	public void cleanRecentDocuments(UCRSession ucSession, UCRFolder folder, int maxRecentDocumentsAllowed)
			throws UniversalContentRepositoryException {

		this.m_context.cleanRecentDocuments(this.m_schema, folder, maxRecentDocumentsAllowed);
	}

	@Override
	public UCRContent[] getFolderChildren(UCRSession session, UCRFolder folder) throws UniversalContentRepositoryException {
		
		if (!this.isInitialized())
			return null;
		
		return this.m_context.getChildren(this.m_schema, session, folder);
	}

	@Override
	public void login(UCRSession session) throws UniversalContentRepositoryException {
		// In single-user mode this call does nothing.
		if(!this.m_isSingleUserMode) {
			this.m_context.multiUserLogin(session);
		}
	}

	@Override
	public void logout(UCRSession session) throws UniversalContentRepositoryException {
	}

	@Override
	public List<byte[]> getDataInChunks(UCRSession session, String uuid, String versionNumber, UCRAuditType action)
			throws UniversalContentRepositoryException {
		// Chunked reads are not offered; getData and processStreamData return the full content
		// instead.
		throw new UnsupportedOperationException("Method not supported by Implementation");
	}

	@Override
	public UCRSchema getSchema() throws UniversalContentRepositoryException {
		return this.m_schema;
	}

	@Override
	public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException {
		this.m_schema = schema;
	}

	@Override
	public UCRSecurityManager getSecurityManager() {
		return this.m_securityManager;
	}

	@Override
	public void setSecurityManager(UCRSecurityManager securityManager) {
		this.m_securityManager = securityManager;
	}

	@Override
	public boolean isReferenceSupported() {
		// Lowercasing makes the substring test case-insensitive, so the excluded token matches in
		// any capitalisation of the reported product name and the method then answers false.
		String product = this.m_context.getProductName().toLowerCase();
		return !product.contains("sharepoint");
	}

	@Override
	public boolean isMoveSupported() {
		return true;
	}

	@Override
	public boolean isBrowsingSupported() {
		return true;
	}

	@Override
	public boolean isAuditHistorySupported() {
		return true;
	}

	public boolean isCustomRepository() {
		return false;
	}

	@Override
	public boolean canUpdateCheckouts() {
		return true;
	}

	@Override
	public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent)
			throws UniversalContentRepositoryException {
		// Reported through the repository's own feature-not-supported exception, unlike
		// getDataInChunks, which throws UnsupportedOperationException.
		throw new UCRFeatureNotSupportedException();
	}

	@Override
	public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid)
    		throws UniversalContentRepositoryException {

    	// Builds on getVersionHistory and maps each returned document to a UCRVersion in the same
    	// order; an empty history gives an empty list.
    	UCRDocument[] documents = this.getVersionHistory(ucrSession, uuid);

        // Presized to the history length, since exactly one version is added per document.
        List<UCRVersion> versions = new ArrayList<>(documents.length);
        for (UCRDocument d : documents) {
            UCRVersion v = new UCRVersion(d.getVersionLabel(), d.getComment(), d.getLastModifiedDate(),
                    d.getLastModifiedBy(), d.getLastModifiedByUserId());
            versions.add(v);
        }

        return versions;
    }

    @Override
    public String toString() {
      // Reflection renders every field, so the schema, security manager, context and mode flag all
      // appear through their own toString.
      return ToStringBuilder.reflectionToString(this);
    }

	@Override
	public UCRCopyResult deepCopy(UCRSession session, UCRContent content, UCRContent destination) throws UniversalContentRepositoryException {
		// Copying a content tree is done by the context, which also receives the current schema.
		return this.m_context.deepCopy(this.m_schema, session, content, destination);
	}

	@Override
	public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent content) throws UniversalContentRepositoryException {
		// Reading these properties with their values is not offered and throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Method not supported by Implementation");
	}

	@Override
	public boolean isContentSearchSupported() {
		return true;
	}

	@Override
	public void setExecutorService(ExecutorService executorService) {

		//no implementation for CMIS
	}
}
