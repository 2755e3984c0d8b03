/*
 * Supplies a data-import entity with object content from the storage service: init replaces tokens
 * in the configuration, builds and initializes the storage service, and records the dataField
 * attribute and the entity processor. getData then looks up that field's current value through the
 * processor's variable resolver, reads the object with that id fully into memory and returns it as
 * a byte stream. init must run before getData, which relies on every field it sets.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.solr;

import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.securefiles.storage.StorageService;
import com.pelsavia.ucr.securefiles.storage.cloud.StorageProperties;
import com.pelsavia.ucr.securefiles.storage.cloud.StorageServiceOSCImpl;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Properties;

import org.apache.solr.handler.dataimport.Context;
import org.apache.solr.handler.dataimport.DataImportHandlerException;
import org.apache.solr.handler.dataimport.DataSource;
import org.apache.solr.handler.dataimport.EntityProcessorWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OscsSolrDataSource extends DataSource<InputStream>
{
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Names of the keys read from the data source's init properties, each copied into the storage
     * service properties under the matching StorageProperties key.
     */
    protected static String OSCS_DOMAIN = "domain";
    protected static String OSCS_SERVICE_NAME = "serviceName";
    protected static String OSCS_USER_NAME = "userName";
    protected static String OSCS_PASSWORD = "password#";
    protected static String OSCS_STORAGE_URL = "storageUrl";
    protected static String OSCS_CONTAINER = "container";

    private StorageService m_oscsService;
    protected String m_dataField;
    private EntityProcessorWrapper m_wrapper;

    /**
     * getData hands back in-memory streams, so no stream stays open between calls.
     */
    public void close() 
    {
        //nothing to close
    }//close

    /**
     * Obtains that filestream
     *
     * @param query The content identifier of the document to be retrieved.
     * @return The content of the storage service object named by the id
     */
    @Override
    public InputStream getData(String query) 
    {
        InputStream is = null;
        
        // The id comes from the current row's value of the field named by the dataField attribute.
        Object o = m_wrapper.getVariableResolver().resolve(m_dataField);
        
        if (o == null) 
        {
            throw new DataImportHandlerException(500,
                    "No field available for name : " 
                            + m_dataField);
        }

        // Only a Long id is accepted; any other type throws a RuntimeException. The content is
        // the storage service's object named by the id.
        if (o instanceof Long)
        {
            Long id = (Long) o;
            // The processor collects the whole object in memory, so each object costs its full
            // size in heap before the stream is returned.
            UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
            try
            {
                // toString gives the decimal form, so 42L reads the object named 42.
                m_oscsService.processStream(processor, id.toString());
            }
            catch (ClientException e)
            {
                throw new DataImportHandlerException(500, "Unable to read object " + id, e);
            }
            is = new ByteArrayInputStream(processor.getData());
        } 
        else 
        {
            throw new RuntimeException("unsupported type : " + o.getClass());
        }

        return is;
    }//getData

    /**
     * @param ctx The current context
     * @param initProps The configuration properties
     */
    public void init(Context ctx, Properties initProps) 
    {
        // Tokens are replaced in place in initProps before the service reads them, so configured
        // values may refer to context variables.
        resolveVariables(ctx, initProps);
        initStorageService(initProps);
        m_dataField = ctx.getEntityAttribute("dataField");
        // The cast needs the context to return an EntityProcessorWrapper; getData uses it to
        // resolve the field.
        m_wrapper = (EntityProcessorWrapper) ctx.getEntityProcessor();        
    }//init

    private void initStorageService(Properties initProps)
    {
        Properties props = new Properties();
        // Properties.setProperty rejects null values, so each of the six keys must be present in
        // initProps or init fails with a NullPointerException.
        props.setProperty(StorageProperties.CONTAINER.toString(), initProps.getProperty(OSCS_CONTAINER) );
        props.setProperty(StorageProperties.DOMAIN.toString(), initProps.getProperty(OSCS_DOMAIN) );
        props.setProperty(StorageProperties.SERVICE_NAME.toString(), initProps.getProperty(OSCS_SERVICE_NAME) );
        props.setProperty(StorageProperties.USER_NAME.toString(), initProps.getProperty(OSCS_USER_NAME) );
        props.setProperty(StorageProperties.PASSWORD.toString(), initProps.getProperty(OSCS_PASSWORD) );
        props.setProperty(StorageProperties.STORAGE_URL.toString(), initProps.getProperty(OSCS_STORAGE_URL) );
        
        m_oscsService = new StorageServiceOSCImpl();

        try
        {
            m_oscsService.init(props);
        } 
        catch (ClientException e)
        {
            LOG.error("Error initializing OSCS Storage Service ", e);
            // The failure stops init with an unchecked exception carrying the message; the cause
            // is logged just above.
            throw new RuntimeException(e.getMessage());
        }        
    }//initStorageService
    
    
    private void resolveVariables(Context ctx, Properties initProps) 
    {
        for(Map.Entry<Object, Object> entry : initProps.entrySet())
        {
            if(entry.getValue() != null) 
            {
                // Each non-null value must be a String, or the cast throws ClassCastException.
                entry.setValue(ctx.replaceTokens((String) entry.getValue()));
            }
        }
    }//resolveVariables

}//OscsSolrDataSource
