package com.pelsavia.ucr;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @see com.pelsavia.ucr.UCRFolder
 * @see com.pelsavia.ucr.UCRDocument
 *
 */
public abstract class UCRContent implements Serializable, 
                                            Comparable<UCRContent>,
                                            Cloneable
{
	private static final long serialVersionUID = 8623134050302667921L;
	private String m_uuid;
	private String m_parentUuid;
	private String m_title;
	private boolean m_atRootLevel;
	/**
	 * Never null after construction, but setProperties can replace it with anything, including
	 * null.
	 */
	private Map<String, String> m_properties; //Map of user defined name/value pairs.
	private String m_authorUserName;
    private boolean m_isReference;
    private String m_referenceId;
    private String m_Url;
    private String m_path;
	
	protected UCRContent()
	{
        super();
		m_properties = new HashMap<String, String>();
	}
	
	/**
	 * @return the content type
	 */
	public abstract UCRContentType getUCRContentType();

	public String getUuid()
	{
		return m_uuid;
	}
	
	public void setUuid(String uuid)
	{
		this.m_uuid = uuid;
	}
	
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title)
	{
		m_title = title;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return m_title;
	}
	
	public void setParentUuid(String uuid)
	{
		m_parentUuid = uuid;
	}
	
	public String getParentUuid()
	{
		return m_parentUuid;
	}
	
	public void setAuthor(String userName)
	{
		m_authorUserName = userName;
	}
	
	public String getAuthor()
	{
		return m_authorUserName;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isAtRootLevel()
	{
		return m_atRootLevel;
	}
	
	/**
	 * @param atRootLevel
	 */
	public void setAtRootLevel(boolean atRootLevel)
	{
		m_atRootLevel = atRootLevel;
	}
	
	// COMMON PROPERTY ACCESSORS:
	
	public String getProperty(String name)
	{
		return m_properties.get(name);
	}
	
	public void setProperty(String name, String value)
	{
		m_properties.put(name, value);
	}
    
	public Map<String, String> getProperties()
	{
		// Returns the live map; changes made through it change this content.
		return m_properties;
	}

	public void setProperties(Map<String, String> properties)
	{
		// Keeps the caller's map as is; a null map makes later property calls throw
		// NullPointerException.
		m_properties = properties;
	}
	
    public void removeProperty(String name) {
        m_properties.remove(name);
    }
    
    public boolean isReference() {
        return m_isReference;
    }
    
    public void setReference(boolean isReference) {
        m_isReference = isReference;
    }
    
    public String getReferenceId() {
        return m_referenceId;
    }
    
    public void setReferenceId(String refId) {
        m_referenceId = refId;
    }
    
    // HASHCODE + EQUALS:
    
	public boolean equals(Object object)
	{
	    if (object instanceof UCRContent) {
	        String theirUuid = ((UCRContent)object).getUuid();
			return ((m_uuid != null) && (theirUuid != null) && m_uuid.equals(theirUuid));
	    }
		return false;
	}
	
	public int hashCode()
	{
		// Matches equals: contents with no uuid all hash to 0.
		return (m_uuid != null) ? m_uuid.hashCode() : 0;
	}
    
    // COMPARABLE:

    /**
     * If both objects are of the same class (UCRFolder, UCRDocument etc),
     * compares their titles ignoring case. If the two objects are of
     * different classes, then compareTo returns -1 if this object is a
     * UCRFolder and 1 otherwise.
     */
    public int compareTo(UCRContent other) {
        // Classes are matched by simple name ignoring case. A null title on either side throws
        // NullPointerException.
        if (getClass().getSimpleName().equalsIgnoreCase(other.getClass().getSimpleName())) {
            return m_title.toLowerCase().compareTo(other.m_title.toLowerCase());
        }
        // Folders sort before contents of any other class.
        return ((this instanceof UCRFolder) ? -1 : 1);
    }
    
    // MISC:
    
	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder(100);
		
        // Every non-document, including a reference, is labelled CRFolderTO.
        builder.append((this instanceof UCRDocument) ? "CRDocumentTO[" : "CRFolderTO["); 
        builder.append("Title=").append(m_title).append("]");
		
		return builder.toString();
	}
	
	/**
	 * available for debugging
	 * @return the properties as comma separated name=value pairs
	 */
	public String propertiesDebug()
	{
		StringBuffer buffer = new StringBuffer();
		Set<Map.Entry<String, String>> entries = m_properties.entrySet();
		// HashMap iteration order, so the output order can differ between runs: "a=1,b=2" or
		// "b=2,a=1".
		for (Map.Entry<String, String> entry : entries) {
			if(buffer.length() > 0) {
				buffer.append(",");
			}
			buffer.append(entry.getKey());
			buffer.append("=");
			buffer.append(entry.getValue());
		}
		
		return buffer.toString();
	}

	/**
	 * Returns the resource URL.
	 * @return the m_url
	 */
	public String getUrl() {
	    return m_Url;
	}

	/**
	 * Sets the resource URL.
	 * @param url the url to set
	 */
	public void setUrl(String url) {
	    m_Url = url;
	}

	/**
	 * Returns the repository path.
	 * @return the path
	 */
	public String getPath() {
	    return m_path;
	}

	/**
	 * Sets the repository path.
	 * @param path the path to set
	 */
	public void setPath(String path) {
	    m_path = path;
	}

	/**
	 * A shallow copy: the copy shares the properties map.
	 * @see Object#clone()
	 */
	@Override
	public UCRContent clone() {
	    try {
	        return (UCRContent)super.clone();
	    }
	    catch (CloneNotSupportedException e) {
	        throw new IllegalStateException(e);
	    }
	}
}
