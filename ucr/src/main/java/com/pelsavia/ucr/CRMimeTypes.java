package com.pelsavia.ucr;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CRMimeTypes 
{
	/**
	 * Resolved relative to this class's package, so the file must sit beside the class on the
	 * classpath.
	 */
	private static final String MIME_PROP_PATH      = "mimetype.properties";
	/**
	 * Returned for null names, names without a dot and extensions with no mapping.
	 */
	private static final String DEFAULT_BINARY_FORMAT = "application/octet-stream";
	
	//Note, the mime types is loaded once, when the application begins
	//and cannot be configured after that.
	private static CRMimeTypes s_mimeTypes = new CRMimeTypes();
	private Map<String, String> m_extToMimeType = new HashMap<String, String>();
	
	/**
	 * Keys are copied as they appear in the file, so they must be lower case and include the
	 * leading dot (".pdf") to match the lookup.
	 */
	private CRMimeTypes()
	{
	    InputStream is = null;
		try
		{
			is = new BufferedInputStream(CRMimeTypes.class.getResourceAsStream(MIME_PROP_PATH));
			Properties properties = new Properties();
			properties.load(is);
			
			Set<Object> keys = properties.keySet();
			Iterator<Object> it = keys.iterator();
			String ext = null;
			while (it.hasNext()) 
			{
				ext = (String)it.next();
				m_extToMimeType.put( ext, properties.getProperty(ext) );
		    }
		}
		catch (Exception ex)
		{
			// If the resource is missing or unreadable, only ".txt" resolves; every other name
			// gets the binary default.
			m_extToMimeType.put(".txt", "text/plain");
		}
		finally {
		    if (is != null) {
		        try {
		            is.close();
		        }
		        catch (IOException ioe) {}
		    }
		}
	}

	public static CRMimeTypes getInstance()
	{
		return s_mimeTypes;
	}
	
	/**
	 * Gets the mime type for the specified file name.
	 * @param fileName
	 * @return String
	 */
	public String getDefaultMimeType( String fileName )
	{
		String mimeType = null;
		
		if( fileName != null )
		{
			int lastDotPos = fileName.lastIndexOf('.');
			if( lastDotPos < 0 )
			{
				return DEFAULT_BINARY_FORMAT;
			}
			
			// Only the last dot counts and case is folded: "Report.Tar.GZ" looks up ".gz".
			String ext = fileName.substring(lastDotPos).toLowerCase();
			mimeType = m_extToMimeType.get(ext);    
		}
		
        if (mimeType == null)
        {
            mimeType = DEFAULT_BINARY_FORMAT;
        }
        
		return mimeType;
	}

	/**
	 * Gets the mime types supported.
	 * @return String[] the array of mime types
	 */
	public String[] getMimeTypes() {
	    // One entry per extension, so a type mapped from several extensions appears more than
	    // once.
	    String[] mimeTypes = m_extToMimeType.values().toArray(new String[m_extToMimeType.size()]);
		return mimeTypes;
	}
}
