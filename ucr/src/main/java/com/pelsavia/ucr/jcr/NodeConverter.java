/*
 * Maps JCR nodes to UCR transfer objects (UCRDocument, UCRFolder) and writes TO properties back,
 * and it resolves a UCRContent to the repository node it names. Reading starts at convertNodeToTO,
 * which picks document or folder handling from the pr:ucrContentType property. For a frozen
 * version node, it rebuilds the document from its live node and stamps the version name. Lookup
 * goes through getNodeFromTO, which prefers the uuid, then the parent uuid, and otherwise walks
 * the schema's folder path from the workspace root, creating missing nodes and saving as it goes.
 * Path-based calls need a UCRSchema set through setSchema first. copyTOPropertiesToNode reports
 * whether any value changed and does not save.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRSchema;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.jcr.version.Version;

import org.joda.time.DateTime;

public class NodeConverter
{
    protected static final String EMPTY_STRING = "";
    protected static final String PATH_SEPARATOR = "/";
    /**
     * Supplies the root name and folder path for path-based lookups, so it must be set through
     * setSchema before getNodeFromTO or doesPathExist resolve a TO without uuids.
     */
    protected UCRSchema m_ucrSchema;
    private ReviewStatesHandler m_reviewStatesHandler = new ReviewStatesHandler();
    
    /**
     * Assumes node doesn't have to be the Documents root
     */
    protected Node getDocumentNodeFromTO(Session session, UCRContent to) throws UniversalContentRepositoryException
    {
        // Delegates with ensureDocsRoot false, so a TO carrying a uuid or parent uuid resolves
        // straight to that node with no Documents step.
        return getDocumentNodeFromTO(session, to, false);
    }
    
    protected Node getDocumentNodeFromTO(Session session, UCRContent to, boolean ensureDocsRoot) throws UniversalContentRepositoryException
    {
        Node node = getNodeFromTO(session, to);
        
        // A node found by uuid or parent uuid is returned as is unless the caller asks for the
        // Documents root; a path-resolved node always goes on to its Documents child.
        if(!ensureDocsRoot && (to.getUuid() != null || to.getParentUuid() != null))
            return node;
        
        if(node != null)
        {
            try
            {
                try
                {
                    node = node.getNode(NodeTypeSettings.DOCUMENT_ROOT_NODE_NAME);
                }
                catch(PathNotFoundException pnfe)
                {
                    // The Documents child is created on first use as a referenceable pr:ucrfolder
                    // flagged at root level, the same two marks isDocumentsRoot later checks, and
                    // the session is saved at once.
                    node = node.addNode(NodeTypeSettings.DOCUMENT_ROOT_NODE_NAME, NodeTypeSettings.PR_FOLDER);
                    node.addMixin("mix:referenceable");
                    node.setProperty(NodeTypeSettings.PROP_AT_ROOT_LEVEL, true);
                    node.setProperty(NodeTypeSettings.PROP_UCR_CONTENT_TYPE, UCRContentType.Folder.toString());
                    session.save();
                }
            }
            catch(Exception e)
            {
                // Any failure while reading or creating the Documents child, including a failed
                // save, is wrapped with the TO in the message.
                throw new UniversalContentRepositoryException("Failed finding node from input specification " + to, e);
            }
        }
        return node;
    }
    
    /**
     * Converts document and folder nodes, as well as frozen nodes.
     * 
     * This handles the conversion of frozen nodes when a RevisionsIterator is used to
     * fetch revisions of a UCRDocument.  This allows for the child revisions of a single 
     * document to be iterated over, and because every child of each revision node is a
     * frozen version of the source node that the version node represents.   
     * 
     * This also relies on the mixin 'mix:referenceable' being added to Document and Folder nodes.
     * That way, the uuid of the source node for a frozen node can be retreived easily
     * and the node itself can be retireved in the same way.
     */
    public UCRContent convertNodeToTO(Node node) throws RepositoryException, UniversalContentRepositoryException
    {
        UCRContent result = null;
        // A node without a recognised pr:ucrContentType gives null here and falls through to the
        // frozen-node check below.
        UCRContentType contentType = getContentTypeForNode(node);

        if(contentType != null)
        {
        	if(UCRContentType.Document.equals(contentType))
        	{
        	    UCRDocument tempDoc = new UCRDocument();
        		populateDocumentFromNode(tempDoc, node);
        		result = tempDoc;
        	}
        	else if(UCRContentType.Folder.equals(contentType))
        	{
        		UCRFolder tempFolder = new UCRFolder();
        		populateFolderFromNode(tempFolder, node);
        		result = tempFolder;
        	}
        }
        else if(node.isNodeType(NodeTypeSettings.FROZEN_NODE_TYPE))
        {
        	UCRLogger.getLog().debug("converting frozen node");
        	try
            {
	        	// A frozen node's parent is its Version; the versionable UUID names the node that
	        	// was versioned, which the code looks up and whose parent it treats as the
	        	// document node, so that versioned node must be referenceable.
	        	String versionUuid = ((Version)node.getParent()).getContainingHistory().getVersionableUUID();
	            if(versionUuid != null)
	            {
	                Node contentNode =  node.getSession().getNodeByUUID(versionUuid);
	                if(contentNode != null)
	                {
	                    Node parentNode = contentNode.getParent();
	    	            if(parentNode != null)
	    	            {
	    	            	UCRDocument tempDoc = new UCRDocument();
	    	            	// Fields come from the live document node, so only the version name
	    	            	// reflects the frozen revision; for example a frozen node under
	    	            	// version 1.2 yields the current title and size with version set to
	    	            	// 1.2.
	    	            	populateDocumentFromNode(tempDoc, parentNode);
	    	            	String version = node.getParent().getName();
	    	                tempDoc.setVersion(version);
	    	                result = tempDoc;
	    	            }
	                }
	            }
            }
            catch(Exception e)
            {
            	// Any failure, such as a parent that is not a Version or a document without
            	// jcr:content, makes the method return null rather than throw.
            	result = null;
            }
        }
        return result;
    }
    
    private void populateContentFromNode(UCRContent content, Node node) throws RepositoryException
    {
       if(content != null && node != null)
       {
           // getUUID works only on referenceable nodes, which is why the Documents node and path
           // nodes get mix:referenceable when created.
           content.setUuid(node.getUUID());
           Node parent = node.getParent();
           if(parent != null)
           {
               // The parent must be referenceable too; atRootLevel is set true only when the
               // parent is the Documents root node.
               content.setParentUuid(node.getParent().getUUID());

               /**
                * Super kludgy way to figure out if the doc is at the root of the 
                * Documents folder.  
                */ 
               content.setAtRootLevel(isDocumentsRoot(parent));
           }

            // The pr:Title property wins; without it the node name serves as the title.
            String title = getPropertyString(node, NodeTypeSettings.PROP_TITLE);
            if(title == null)
            {
                title = node.getName();
            }
            content.setTitle(title);
            content.setAuthor(getPropertyString(node, NodeTypeSettings.PROP_AUTHOR));
            // Only single-valued string properties outside the jcr and pr namespaces reach the
            // TO's property map.
            content.setProperties(convertNodePropertiesForTO(node));
            
           
       }   
    }
    
    private void populateFolderFromNode(UCRFolder folder, Node node) throws RepositoryException
    {
        // Counts only direct children typed Document or Folder; untyped children are not counted.
        folder.setLazyNumChildren(this.getNumChildren(node));
        populateContentFromNode(folder, node);
    }
    
    private void populateDocumentFromNode(UCRDocument doc, Node node) throws RepositoryException, UniversalContentRepositoryException
    {
        populateContentFromNode(doc, node);
        // A missing file size reads as 0 and missing dates as null, via the getProperty helpers.
        doc.setFileSize(getPropertyLong(node, NodeTypeSettings.PROP_FILESIZE));
        Date creationDate = getPropertyDate(node, NodeTypeSettings.PROP_CREATIONDATE);
        doc.setCreationDate(creationDate == null ? null : new DateTime(creationDate));
        Date lastModifiedDate = getPropertyDate(node, NodeTypeSettings.PROP_LASTMODIFIED);
        doc.setLastModifiedDate(lastModifiedDate == null ? null : new DateTime(lastModifiedDate));
        
        
    	doc.setLastModifiedBy(getPropertyString(node, NodeTypeSettings.PROP_MODIFIED_BY));
    	doc.setLastModifiedByUserId(getPropertyString(node, NodeTypeSettings.PROP_MODIFIED_BY_USERID));
    	
        // getNode throws PathNotFoundException when the document has no jcr:content child, so
        // every document node must have one; mime type and version both come from it.
        Node contentNode = node.getNode(NodeTypeSettings.CONTENT_NODE_NAME);
        doc.setMimeType(getPropertyString(contentNode, NodeTypeSettings.CONTENT_NODE_MIME_PROP));
        // The base version's name is the document's current version label and is also the key for
        // the review-state lookup below.
        Version version = contentNode.getBaseVersion();
        doc.setVersion(version.getName());

        // Only a checked-out content node sets checkedout and checkedoutBy; otherwise both keep
        // the TO's defaults.
        if(contentNode.isCheckedOut())
        {
            doc.setCheckedout(true);
            doc.setCheckedoutBy(getPropertyString(node, NodeTypeSettings.PROP_CHECKEDOUT_BY));
        }
                
        // Look up review state
        setReviewStateOnTO(doc, node, version.getName());
    }
    
    /**
     * Always writes both WorkflowId and WorkflowStatus entries, with null values when the handler
     * has no review state for that node and version.
     */
    public void setReviewStateOnTO(UCRDocument doc, Node node, String version) throws UniversalContentRepositoryException    
    {
        ReviewState reviewState = m_reviewStatesHandler.getReviewState(node, version);
        if(reviewState == null)
        {
            doc.setProperty("WorkflowId", null);
            doc.setProperty("WorkflowStatus", null);
        }
        else
        {
            doc.setProperty("WorkflowId", reviewState.getWorkflowId());
            doc.setProperty("WorkflowStatus", reviewState.getReviewStatus());
        }
    }
    /*
     *Utility methods
     */    
    public long getPropertyLong(Node node, String propertyName) throws RepositoryException
    {
        // Returns 0 when the property is absent, so an absent value and a stored 0 look the same
        // to callers.
        long result = 0;
        if(node.hasProperty(propertyName))
        {
            Property prop = node.getProperty(propertyName);
            if(prop != null)
            {
                result = prop.getLong();
            }
        }
        return result;
    }
    
    public String getPropertyString(Node node, String propertyName) throws RepositoryException
    {
        // Returns null when absent; getString converts other property types to text and throws
        // ValueFormatException for a multi-valued property.
        String result = null;
        if(node.hasProperty(propertyName))
        {
            Property prop = node.getProperty(propertyName);
            if(prop != null)
            {
                result = prop.getString();
            }
        }
        return result;
    }
    
    public Date getPropertyDate(Node node, String propertyName) throws RepositoryException
    {
        // Returns null when absent; a stored Calendar becomes a Date for the same instant.
        Date result = null;
        if(node.hasProperty(propertyName))
        {
            Property prop = node.getProperty(propertyName);
            if(prop != null)
            {
                Calendar cal = prop.getDate();
                if(cal != null)
                {
                    result = cal.getTime();
                }
            }
        }
        return result;
    }
    
    public int getNumChildren(Node node) throws RepositoryException
    {
        int numChildren = 0;
        NodeIterator iter = node.getNodes();
        while(iter.hasNext())
        {
            Node child = iter.nextNode();
            UCRContentType contentType = getContentTypeForNode(child);
            if(UCRContentType.Document == contentType || UCRContentType.Folder == contentType)
            {
                numChildren++;
            }
        }
        return numChildren;
    }
    
    public UCRContentType getContentTypeForNode(Node node) throws RepositoryException
    {
        // Returns null when the property is missing or its text matches neither the Document nor
        // the Folder name.
        UCRContentType contentType = null;
        Property property = null;
        if(node.hasProperty(NodeTypeSettings.PROP_UCR_CONTENT_TYPE))
        {
            property = node.getProperty(NodeTypeSettings.PROP_UCR_CONTENT_TYPE);
        }
        if(property != null)
        {
            // getValue throws ValueFormatException on a multi-valued property, and that error
            // propagates to the caller.
            String nodeType = property.getValue().getString();
            if(UCRContentType.Document.toString().equals(nodeType))
            {
                contentType = UCRContentType.Document;
            }
            else if(UCRContentType.Folder.toString().equals(nodeType))
            {
                contentType = UCRContentType.Folder;
            }
        }
        return contentType;
    }
    @SuppressWarnings("deprecation")
    private Map<String, String> convertNodePropertiesForTO(Node node) throws RepositoryException
    {
        PropertyIterator iter = node.getProperties();
        // Presized from the iterator's reported size, which counts all properties, including the
        // ones skipped below.
        Map<String, String> results = new HashMap<String, String>((int)iter.getSize());
        while(iter.hasNext())
        {
            Property property = iter.nextProperty();
            try
            {
                String key = property.getName();
                // For example a STRING property Owner=Ops is kept, pr:Title and jcr:uuid are
                // skipped by prefix, and a LONG or DATE property is skipped by type.
                if(isNotInternalKey(key))
                {
                    Value value = property.getValue();
                    if(PropertyType.STRING == value.getType())
                    {
                        results.put(key, value.getString());
                    }
                }
            }
            catch(ValueFormatException e)
            {
                // if the getValue() threw ValueFormatException, the prop is multi-valued so skip it
            }
        }
        return results;
    }
    
    private boolean isNotInternalKey(String key)
    {
        // The test is the prefix plus a colon, so a key such as pricing, which merely starts with
        // pr, is kept.
        return !key.startsWith(NodeTypeSettings.JCR_PREFIX + ":") && 
                !key.startsWith(NodeTypeSettings.PRIMAVERA_PREFIX + ":");
    }
    
    public Node getNodeFromTO(Session session, UCRContent to) throws UniversalContentRepositoryException
    {
        Node node = null;
        try
        {
            String uuid = to.getUuid(); 
            if(uuid != null)
            {
                // A uuid wins over everything else; the parent uuid and the schema path are
                // ignored when it is set.
                return session.getNodeByUUID(uuid);
            }
            else
            {
                String parentUuid = to.getParentUuid();
                if(parentUuid != null)
                {
                    // With only a parent uuid, the parent node itself is returned.
                    node = session.getNodeByUUID(parentUuid);
                }
                else
                {
                	Node root = session.getRootNode();
	            	List<String> folderPath = m_ucrSchema.getFolderPath(to);
					// ensurePath true creates each missing node along the path before root.getNode
					// reads it; for example a schema root Docs and folder path [Projects, Plans]
					// give Docs/Projects/Plans.
					String relativePath = buildRelativePath(session, folderPath, root, true);
	                node = root.getNode(relativePath);
                    
                    // Ensure all nodes under Documents node have the pr:ucrContentType property set
                    if(node != null && !node.hasProperty(NodeTypeSettings.PROP_UCR_CONTENT_TYPE))
                    {
                        // Nodes created by ensureNodeExists carry no content type, so the final
                        // node of this path is marked Folder here; only that node is marked by
                        // this call.
                        node.setProperty(NodeTypeSettings.PROP_UCR_CONTENT_TYPE, UCRContentType.Folder.toString());
                        node.save();
                        session.save();
                    }
                }
            }
        }
        catch(RepositoryException e)
        {
            // Repository errors, including a uuid that names no node, are wrapped with the TO in
            // the message.
            throw new UniversalContentRepositoryException("An exception occurred when attempting to find a node: " + to, e);
        }
        
        if(node == null)
        {
            // A null from any branch is reported as a lookup failure rather than returned.
            throw new UniversalContentRepositoryException("Failed finding node from input specification " + to);
        }
        return node;
    }
	
	@SuppressWarnings("deprecation")
	private String buildRelativePath(Session session, List<String> folderPath, Node root, boolean ensurePath) throws RepositoryException
    {
        StringBuffer relativePath = new StringBuffer();
        // The path starts at the schema root name and is relative to the workspace root, with no
        // leading separator.
        relativePath.append(m_ucrSchema.getRoot());
        
        if(ensurePath)
        	ensureNodeExists(session, root, relativePath.toString());
		
        for(String pathElement : folderPath)
        {
            relativePath.append(PATH_SEPARATOR);
            relativePath.append(pathElement);
			
            if(ensurePath)
            	ensureNodeExists(session, root, relativePath.toString());
        }
        return relativePath.toString();
    }
	
	private void ensureNodeExists(Session session, Node root, String path) throws RepositoryException
    {
		Node node = null;
		try
		{
			node = root.getNode(path);
		}
		catch(PathNotFoundException pnfe)
		{
			// A new path node gets mix:referenceable, so its uuid can be read later, and
			// mix:lockable, and each creation is saved at once.
			node = root.addNode(path);
			node.addMixin("mix:referenceable");
			node.addMixin("mix:lockable");
			session.save();
		}
    }
	
    public boolean doesPathExist(Session session, UCRContent ucrContent)
    {
        boolean pathExists = false;
        try
        {
            Node root =  session.getRootNode(); 
            List<String> folderPath = m_ucrSchema.getFolderPath(ucrContent);
            // With ensurePath false, this only checks the path and never creates nodes; any
            // RepositoryException counts as not existing.
            String relativePath = buildRelativePath(session, folderPath, root, false);
            pathExists = root.hasNode(relativePath);
        }
        catch(RepositoryException e)
        {
            pathExists = false;
        }
        return pathExists; 
    }

	public UCRSchema getSchema()
    {
        return m_ucrSchema;
    }

    public void setSchema(UCRSchema ucrSchema)
    {
        m_ucrSchema = ucrSchema;
    }

    public boolean isDocumentsRoot(Node node) throws RepositoryException
    {
        // Both marks are needed: a node merely named Documents elsewhere lacks pr:atRootLevel
        // true, and a node without the property counts as false.
        boolean isDocumentsName = NodeTypeSettings.DOCUMENT_ROOT_NODE_NAME.equals(node.getName());
        boolean isAtRootLevel = false;
        if(node.hasProperty(NodeTypeSettings.PROP_AT_ROOT_LEVEL))
        {
            isAtRootLevel = node.getProperty(NodeTypeSettings.PROP_AT_ROOT_LEVEL).getBoolean();
        }
        return isDocumentsName && isAtRootLevel;
    }

    @SuppressWarnings("deprecation")
    public boolean copyTOPropertiesToNode(UCRContent content, Node node) throws RepositoryException
    {
        // Every non-jcr key is written, even an unchanged one; the flag only reports whether at
        // least one was new or different.
        boolean wasUpdated = false;
        Map<String,String> properties = content.getProperties();
        Set<Entry<String, String>> entries = properties.entrySet();
        for(Entry<String, String> entry : entries)
        {
            String key = entry.getKey();
            // Unlike the read side, keys in the pr namespace are written here; only jcr keys are
            // skipped.
            if(!key.startsWith(NodeTypeSettings.JCR_PREFIX + ":"))
            {
                // A null value is stored as the empty string; for example a node with Owner=Ops
                // and a map {Owner: Ops, Dept: null} leaves Owner unchanged, adds Dept as empty
                // and returns true.
                String newValue = entry.getValue() == null ? EMPTY_STRING : entry.getValue();
                if(propertyWasUpdated(node, key, newValue))
                {
                    wasUpdated = true;
                }
                // Nothing is saved here; the caller must save the session for these writes to
                // persist.
                node.setProperty(key, newValue);
            }
        }
        return wasUpdated;
    }
    
    private boolean propertyWasUpdated(Node node, String key, String newValue) throws RepositoryException
    {
        // if the property key isn't in the node, set the state to true and return
        boolean propertyIsNew = !node.hasProperty(key);
        // Compares against the stored value's string form, so a stored LONG 5 and a new value 5
        // count as unchanged.
        return propertyIsNew || !newValue.equals( getPropertyString(node, key) ) ;
    }

}
