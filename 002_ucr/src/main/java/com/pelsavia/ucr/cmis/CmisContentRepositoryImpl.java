/*
 * Adapts the repository contract to a CMIS server by forwarding nearly every call to a
 * CmisRepositoryContext, adding the schema held here where the context needs it. init must run
 * first: it reads the single-user flag from the session and builds the context, and until then
 * isInitialized is false. Only addDocument, addFolder and getFolderChildren check that and return
 * null; the other forwarding methods assume init has run. Byte-array overloads wrap the array in a
 * stream and call the stream versions, while getData collects streamed content into an array.
 * Capability queries return fixed answers, except reference support, which depends on the server's
 * product name.
 */
package com.pelsavia.ucr.cmis;

import com.pelsavia.ucr.UCRAuditHistory;
import com.pelsavia.ucr.UCRAuditType;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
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

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;

public class CmisContentRepositoryImpl implements UniversalContentRepository
{
    /**
     * Null until setSchema is called; passed unchanged to the context calls that take a schema.
     */
    private UCRSchema             m_schema;
    private UCRSecurityManager m_securityManager;
    /**
     * Created only by init; isInitialized and isAvailable test it for null.
     */
    private CmisRepositoryContext m_context        = null;
    /**
     * When true, login skips the per-session login on the context.
     */
    private boolean               m_isSingleUserMode;
    
    @Override
    public void setDAO(CRSecureDAO securedao)
    {
        // not required for cmis
    }
    
    @Override
    public void init(UCRSession ucrSession)
        throws UniversalContentRepositoryException
    {
        try
        {
            // Boolean.parseBoolean gives false for a missing property or any text other than
            // "true" in any case, so multi-user mode is the default; a non-String value fails the
            // cast and is wrapped below.
            m_isSingleUserMode = Boolean.parseBoolean((String) ucrSession.getProperty("isSingleUserMode"));

            // The field is assigned only after the constructor returns, so a failure here leaves
            // m_context as it was before this call.
            m_context = new CmisRepositoryContext(ucrSession);
        }
        catch (Exception e)
        {
            // Any failure while reading the flag or building the context surfaces as one
            // repository exception that names the session.
            throw new UniversalContentRepositoryException("Failed to initialize the cmis content repository: " + ucrSession, e);
        }
    }

    @Override
    public boolean isInitialized()
    {
        return (m_context != null);
    }

    @Override
    public boolean isAvailable()
    {
        // Checked first so that a missing context yields false instead of a NullPointerException.
        if (!isInitialized())
        {
            return false;
        }

        return m_context.isAvailable();
    }

    @Override
    public UCRDocument addDocument(UCRSession ucSession, UCRDocument document, long length, 
            InputStream data,Calendar cmChangeDate)
        throws UniversalContentRepositoryException
    {
        // Answers null instead of throwing when init has not run; length and cmChangeDate are not
        // passed to the context.
        if (!isInitialized())
        {
            return null;
        }
        
        return m_context.addDocument(m_schema, ucSession, document, data);
    }
    
    @Override
    public UCRDocument addDocument(UCRSession ucSession, UCRDocument document, byte[] data,
                                   Calendar cmChangeDate) 
            throws UniversalContentRepositoryException
    {
        // Closing a ByteArrayInputStream has no effect; the IOException catch exists because
        // try-with-resources calls close, which declares that exception.
        try(ByteArrayInputStream bais = new ByteArrayInputStream(data);) {
            // The array length serves as the stream length expected by the streaming overload.
            return addDocument(ucSession, document, data.length, bais, cmChangeDate);
        } catch(IOException ioe){
            throw new UniversalContentRepositoryException("Failed to open add stream", ioe);
        }
    }

    @Override
    public void destroy(UCRSession ucSession)
        throws UniversalContentRepositoryException
    {
        m_context.destroy();
    }
    
    @Override
    public void processStreamData(UCRSession ucSession, String token, String label, UCRStreamProcessor procesor, UCRAuditType auditType)
            throws UniversalContentRepositoryException
    {
        try {
            // The audit type is not used; only the context's CmisRepositoryException is translated
            // into the interface's exception type.
            m_context.getData(token, label, procesor);
        } catch(CmisRepositoryException e){
            throw new UniversalContentRepositoryException("Failed getting data for " + token, e);
        }
    }
    
    @Override
    public byte[] getData(UCRSession ucSession, String uuid, String versionLabel,
                          UCRAuditType auditType) 
            throws UniversalContentRepositoryException
    {
        // The processor accumulates the streamed bytes, and getData returns them once
        // processStreamData completes, so the whole document ends up in memory.
        UCRByteArrayStreamProcessor proc = new UCRByteArrayStreamProcessor();
        processStreamData(ucSession, uuid, versionLabel, proc, auditType);
        return proc.getData();
    }

    @Override
    public UCRFolder addFolder(UCRSession ucSession, UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        if (!isInitialized())
        {
            return null;
        }
        return m_context.addFolder(m_schema, ucSession, folder);
    }

    @Override
    public UCRContent getDetails(UCRSession ucSession, UCRContent content)
        throws UniversalContentRepositoryException
    {
        return m_context.getDetails(ucSession, content);
    }

    @Override
    public void delete(UCRSession ucSession, UCRContent content)
        throws UniversalContentRepositoryException
    {
        // Deletion needs the schema but not the session.
        m_context.delete(m_schema, content);
    }

    @Override
    public UCRContent move(UCRSession ucSession, UCRContent content)
        throws UniversalContentRepositoryException
    {
        return m_context.move(m_schema, ucSession, content);
    }

    @Override
    public UCRContent update(UCRSession ucSession, UCRContent content)
        throws UniversalContentRepositoryException
    {
        return m_context.update(ucSession, content);
    }

    @Override
    public String getRoot(UCRSession ucSession, UCRContent content)
        throws UniversalContentRepositoryException
    {
        // Delegates to the context's document root lookup using the schema.
        return m_context.getDocumentRoot(m_schema, content);
    }

    @Override
    public UCRDocument checkout(UCRSession ucSession, UCRContent content, Calendar cmChangeDate)
        throws UniversalContentRepositoryException
    {
        // The change date is not passed on; the context checks out with the session and content
        // only.
        return m_context.checkout(ucSession, content);
    }

    @Override
    public UCRDocument checkin(UCRSession ucSession, UCRContent content, String comments, long length, 
            InputStream data,Calendar cmChangeDate)
        throws UniversalContentRepositoryException
    {
        // length and cmChangeDate are ignored; the context reads the stream until it ends.
        return m_context.checkin(ucSession, content, comments, data);
    }

    @Override
    public UCRDocument checkin(UCRSession ucSession, UCRContent content, String comments, 
            byte[] data, Calendar cmChangeDate)
        throws UniversalContentRepositoryException
    {
        // Same wrapping as the byte-array addDocument, feeding the streaming checkin.
        try(ByteArrayInputStream bais = new ByteArrayInputStream(data);) {
            return checkin(ucSession, content, comments, data.length, bais, cmChangeDate);
        } catch(IOException ioe){
            throw new UniversalContentRepositoryException("Failed to open check-in stream", ioe);
        }
    }

    @Override
    public UCRDocument undoCheckout(UCRSession ucSession, String docId)
        throws UniversalContentRepositoryException
    {
        return m_context.undoCheckout(ucSession, docId);
    }

    @Override
    public UCRDocument[] getVersionHistory(UCRSession ucSession, String docId)
        throws UniversalContentRepositoryException
    {
        return m_context.getVersionHistory(ucSession, docId);
    }

    @Override
    public UCRAuditHistory getAuditHistory(UCRSession ucSession, String docId, int chunkSize)
        throws UniversalContentRepositoryException
    {
        // The interface's count argument is forwarded as the context's chunk size, and the session
        // is not used.
        return m_context.getAuditHistory(docId, chunkSize);
    }

    @Override
    public UCRContent[] search(UCRSession ucSession, UCRFolder folder, UCRSearchCriteria criteria)
        throws UniversalContentRepositoryException
    {
        return m_context.search(m_schema, ucSession, folder, criteria);
    }

    @Override
    public void addReference(UCRSession ucSession, UCRReference reference)
        throws UniversalContentRepositoryException
    {
        m_context.addReference(reference);
    }

    @Override
    public UCRDocument[] getRecentDocuments(UCRSession ucSession, UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        return m_context.getRecentDocuments(m_schema, ucSession, folder);
    }

    @Override
    public void addRecentDocuments(UCRSession ucSession, UCRFolder folder, List<String> docIds)
        throws UniversalContentRepositoryException
    {
        m_context.addRecentDocuments(m_schema, folder, docIds);
    }
    
    @Override
    public void setLogger(Logger logger)
    {
        // UCRLogger holds the logger statically, so this call changes logging for every user of
        // UCRLogger, not just this instance.
        UCRLogger.setLog(logger);
        UCRLogger.getLog().info("Logger has been configured.");
    }

    @Override
    public String getRepositoryRoot(UCRSession ucSession)
        throws UniversalContentRepositoryException
    {
        return m_context.getRepositoryRoot();
    }

    @Override
    public UCRSearchRestrictions getSearchRestrictions()
    {
        // Last-modified-by, current-version-only and reference searches are turned off; other
        // options keep UCRSearchRestrictions' defaults. A new object is built on each call.
        UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
        restrictions.setCanSearchLastModifiedBy(false);
        restrictions.setCanSearchCurrentVersionOnly(false);
        restrictions.setCanSearchReferences(false);
        return restrictions;
    }
    
    @Override
    public void cleanRecentDocuments(UCRSession ucSession, UCRFolder recentDocsFolder, int maxRecentDocumentsAllowed)
            throws UniversalContentRepositoryException
    {
        m_context.cleanRecentDocuments(m_schema, recentDocsFolder, maxRecentDocumentsAllowed);
    }

    @Override
    public UCRContent[] getFolderChildren(UCRSession ucSession, UCRFolder folder)
        throws UniversalContentRepositoryException
    {
        if (!isInitialized())
        {
            return null;
        }
        return m_context.getChildren(m_schema, ucSession, folder);
    }

    //MultiUserSupport
    @Override
    public void login(UCRSession ucSession) throws UniversalContentRepositoryException
    {
        // Single-user mode makes login a no-op; otherwise the context performs a login for this
        // session.
        if (!m_isSingleUserMode)
        {
            m_context.multiUserLogin(ucSession);
        }
    }
    
    //MultiUserSupport
    @Override
    public void logout(UCRSession ucSession) throws UniversalContentRepositoryException
    {
    }
    
    @Override
    public List<byte[]> getDataInChunks(UCRSession ucSession, String uuid, String versionLabel,
                                        UCRAuditType auditType) 
            throws UniversalContentRepositoryException
    {
        // Unchecked, so callers that only catch UniversalContentRepositoryException will not catch
        // it.
        throw new UnsupportedOperationException("Method not supported by Implementation");
   }

    @Override
    public UCRSchema getSchema() throws UniversalContentRepositoryException
    {
        return m_schema;
    }

    @Override
    public void setSchema(UCRSchema schema) throws UniversalContentRepositoryException
    {
        m_schema = schema;
    }

    @Override
    public UCRSecurityManager getSecurityManager()
    {
        return m_securityManager;
    }
    
    @Override
    public void setSecurityManager(UCRSecurityManager ucSecurityManager)
    {
        m_securityManager = ucSecurityManager;
    }
    
    /**
     * @return true if reference is supported
     */
    @Override
    public boolean isReferenceSupported()
    {
        // Requires init to have run. Any product name that contains "sharepoint", compared
        // case-insensitively, turns reference support off.
        String product = m_context.getProductName().toLowerCase();
        
        return !product.contains("sharepoint");
    }
    
    /**
     * @return true if move is supported
     */
    @Override
    public boolean isMoveSupported()
    {
        return true;
    }
    
    /**
     * @return true to display the folder browsing component 
     */
    @Override
    public boolean isBrowsingSupported()
    {
        return true;
    }

    /**
     * @return true to display the audit history component
     */
    @Override
    public boolean isAuditHistorySupported()
    {
        return true;
    }
    
    /**
     * Not part of the interface; it always reports false.
     */
    public boolean isCustomRepository()
    {
        return false;
    }
    
    @Override
    public boolean isContentSearchSupported(){
        return true;
    }

    @Override
    public boolean canUpdateCheckouts()
    {
        return true;
    }

    @Override
    public boolean doesPathExist(UCRSession ucrSession, UCRContent ucrContent) throws UniversalContentRepositoryException
    {
        // Path lookup is not offered by this backend and always throws.
        throw new UCRFeatureNotSupportedException();
    }
    
    @Override
    public List<UCRVersion> getVersions(UCRSession ucrSession, String uuid) throws UniversalContentRepositoryException
    {
        // Builds on getVersionHistory, producing one UCRVersion per returned document in the same
        // order; an empty history yields an empty list.
        UCRDocument[] documents = getVersionHistory(ucrSession, uuid);
        List<UCRVersion> versions = new ArrayList<UCRVersion>(documents.length);
        
        for (UCRDocument d : documents)
        {
            // Copies label, comment, date, user name and user id into the five-argument
            // constructor.
            UCRVersion v = new UCRVersion(d.getVersionLabel(), d.getComment(), 
                                            d.getLastModifiedDate(), 
                                            d.getLastModifiedBy(),
                                            d.getLastModifiedByUserId());
            versions.add(v);
        }
        
        return versions;
    }
    
    @Override
    public String toString()
    {
        // Reflection prints every field, including the context and security manager.
        return ToStringBuilder.reflectionToString(this);
    }
    
    @Override
    public List<UCRContent> deepCopy(UCRSession ucSession, UCRContent source, UCRContent destination) throws UniversalContentRepositoryException
    {
        // The schema is supplied by this class; the context performs the copy.
        return m_context.deepCopy(m_schema, ucSession, source, destination);
    }

    @Override
    public Map<String, String> getPrimaveraPropertiesWithValues(UCRSession session, UCRContent ucrContent) throws UniversalContentRepositoryException
    {
        // Unchecked and unconditional, like getDataInChunks.
        throw new UnsupportedOperationException( "Method not supported by Implementation");
    }

}
