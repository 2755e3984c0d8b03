package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc;

import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPC;
import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPCSoap;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a pool of WSFPRPCSoap proxy classes stubs
 */
public class WSFPRPCObjectPool
{
	// Create a static reference to the log object for the class
	private static Logger log = LoggerFactory.getLogger(WSFPRPCObjectPool.class);

	public static int INIT_POOL_SIZE = 30;
	public static int MAX_POOL_SIZE = 200;

	static
	{
		 try
		 {
		    // Both sizes can be set through system properties. If either value is not an integer,
		    // both fall back to the defaults. INIT_POOL_SIZE must not exceed MAX_POOL_SIZE, or the
		    // constructor writes past the array's end.
		    INIT_POOL_SIZE = Integer.parseInt(System.getProperty("WSFPRPCObjectPoolInitial", "30"));
		    MAX_POOL_SIZE = Integer.parseInt(System.getProperty("WSFPRPCObjectPoolMax", "200"));
		 }
		 catch(NumberFormatException numEx)
		 {
		    INIT_POOL_SIZE = 30;
		    MAX_POOL_SIZE = 200;
		 }
	}
	
	/**
	 * The array length is fixed by MAX_POOL_SIZE as it stands when the pool is constructed.
	 */
	private WSFPRPCSoap m_Pool[] = new WSFPRPCSoap[MAX_POOL_SIZE];
	private int size = 0;
	private String m_wsUrl;
	
	/**
	 * Create the object pool of WSFPRPCSoap proxy classes
	 * @param wsUrl The url string to the WSFPRPC repository web service
	 */
	protected WSFPRPCObjectPool(String wsUrl)
	{
		m_wsUrl = wsUrl;

		for(int i = 0; i < INIT_POOL_SIZE; i++)
		{
		    WSFPRPCSoap soap = createWSFPRPCSoap();
		    if (soap != null)
		        m_Pool[size++] = soap;
		}
	}
	
	/**
	 * Gets a WSFPRPCSoap proxy class stub from the pool.  If none are available, a new
	 * one will be created
	 */
	public WSFPRPCSoap pop()
	{
	    synchronized (m_Pool)
        {
            if (size > 0)
            {
                return m_Pool[--size];
            }
        }
		// Built outside the lock, so a slow connection setup does not block other threads.
		return createWSFPRPCSoap();
	}
	
	/**
	 * Return a WSFPRPCSoap proxy class stub back to the object pool 
	 * @param soap The WSFPRPCSoap proxy class stub to return.  If 
	 *							the object pool has it's max size of WSFPRPCSoap 
	 *							proxy classes, the class stub will not be kept.
	 */
	public void push(WSFPRPCSoap soap)
	{
		if(soap == null)
			return;
		
		synchronized(m_Pool)
		{
			// When the pool is full, the returned stub is dropped.
			if(size >= MAX_POOL_SIZE)
				return;
			else
				m_Pool[size++] = soap;
		}
	}
	
	/**
	 * This method creates and initializes a new instance of the WSFPRPCSoap 
	 * proxy class stub.
	 */
	private WSFPRPCSoap createWSFPRPCSoap()
	{
		try
		{
			return new WSFPRPC(new URL(m_wsUrl), new QName("http://www.oracle.com", "WS_FPRPC")).getWSFPRPCSoap();
		}
		catch (MalformedURLException ex)
        {
            log.error("The URL for the FPRPC web service is malformed: " + ex.getMessage());
        }
		catch (Exception ex)
		{
			log.error("An exception occurred while attempting to connect to the wsfprpc web service: " + ex.getMessage());
		}
		// Null on failure, so pop() can yield null; the constructor and push() keep no null.
		return null;
	}
}
