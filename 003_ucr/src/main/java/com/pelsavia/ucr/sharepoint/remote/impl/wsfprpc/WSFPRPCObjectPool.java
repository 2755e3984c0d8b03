package com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc;

import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPC;
import com.pelsavia.ucr.sharepoint.remote.impl.wsfprpc.soap.WSFPRPCSoap;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool for all the wsfprpc.
 * 
 */
public class WSFPRPCObjectPool {

  /** Logger. */
  private static Logger log = LoggerFactory.getLogger(WSFPRPCObjectPool.class);

  /** Initial number of objects in the pool. */
  public static int INIT_POOL_SIZE = 30;

  /** Maximum number of objects kept in the pool. */
  public static int MAX_POOL_SIZE = 200;

  static {
    // Both sizes come from system properties. If either is not a valid integer, both go back to 30
    // and 200.
    try {
      INIT_POOL_SIZE = Integer.parseInt(System.getProperty("WSFPRPCObjectPoolInitial", "30"));
      MAX_POOL_SIZE = Integer.parseInt(System.getProperty("WSFPRPCObjectPoolMax", "200"));
    } catch (final NumberFormatException nfe) {
      INIT_POOL_SIZE = 30;
      MAX_POOL_SIZE = 200;
    }
  }

  /** Pool of the objects. */
  private WSFPRPCSoap[] m_Pool = new WSFPRPCSoap[MAX_POOL_SIZE];

  /** Number of objects currently in the pool. */
  private int size = 0;

  /** Url of the wsfprpc web service. */
  private String m_wsUrl;

  /**
   * Constructor.
   *
   * @param wsUrl
   *          the web service URL
   */
  protected WSFPRPCObjectPool(final String wsUrl) {
    m_wsUrl = wsUrl;
    // The initial size must not exceed MAX_POOL_SIZE, because the array has only MAX_POOL_SIZE
    // slots.
    for (int i = 0; i < INIT_POOL_SIZE; i++) {
      // The slot holds null if creation failed.
      m_Pool[i] = createWSFPRPCSoap();
    }
    size = INIT_POOL_SIZE;
  }

  /**
   * Gets the next available object.
   *
   * @return WSFPRPCSoap
   */
  public WSFPRPCSoap pop() {
    // Only the array access is locked. When the pool is empty, a new object is created outside the
    // lock.
    synchronized (m_Pool) {
      if (size > 0) {
        return m_Pool[--size];
      }
    }
    return createWSFPRPCSoap();
  }

  /**
   * Returns an object to the pool.
   *
   * @param gc
   *          the object to return to the pool
   */
  public void push(final WSFPRPCSoap gc) {
    // A null object is never stored.
    if (gc == null) {
      return;
    }

    synchronized (m_Pool) {
      // When the pool is full, the returned object is dropped rather than kept.
      if (size >= MAX_POOL_SIZE) {
        return;
      }
      m_Pool[size++] = gc;
    }
  }

  /**
   * Creates a new object.
   *
   * @return WSFPRPCSoap
   */
  private WSFPRPCSoap createWSFPRPCSoap() {
    try {
      return new WSFPRPC(new URL(m_wsUrl), new QName("http://www.oracle.com", "WS_FPRPC")).getWSFPRPCSoap();
    } catch (MalformedURLException ex) {
      log.error("The URL for the FPRPC web service is malformed: " + ex.getMessage());
    } catch (Exception ex) {
      log.error("An exception occurred while attempting to connect to the wsfprpc web service: " + ex.getMessage());
    }
    // Any failure is logged and yields null, which callers get from pop.
    return null;
  }
}
