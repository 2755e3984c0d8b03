/*
 * Indexes an object fetched from the object storage service instead of from an uploaded body: the
 * request's literal.id names the object, which is streamed into the inherited extracting loader
 * and then committed or rolled back as the request asks. inform reads the connection settings from
 * the handler's default params and builds the connection factory, so it must run before any
 * request is handled. The OSCS_* settings are static, so each instance's inform overwrites the
 * same values, while the container and factory are held per instance.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.solr;

import com.pelsavia.ucr.securefiles.storage.cloud.OSCReply;
import com.pelsavia.ucr.securefiles.storage.cloud.OSCSConnectionFactory;
import com.pelsavia.ucr.securefiles.storage.cloud.StorageProperties;
import com.pelsavia.ucr.securefiles.storage.cloud.exception.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.MethodHandles;

import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.ContentStream;
import org.apache.solr.core.SolrCore;
import org.apache.solr.handler.RequestHandlerUtils;
import org.apache.solr.handler.extraction.ExtractingRequestHandler;
import org.apache.solr.handler.loader.ContentStreamLoader;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorChain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OscsExtractingRequestHandler extends ExtractingRequestHandler 
{

    private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    //literal values for query params
    private static final String ID = "literal.id";

    /**
     * Written by inform from the handler defaults and passed to the connection factory; shared by
     * all instances of this class.
     */
    protected static String OSCS_CONTAINER = "";
    protected static String OSCS_DOMAIN = "";
    protected static String OSCS_SERVICE_NAME = "";
    protected static String OSCS_USER_NAME = "";
    protected static String OSCS_PASSWORD = "";
    protected static String OSCS_STORAGE_URL = "";

    private OSCSConnectionFactory m_oscsConnFactory;
    /**
     * Container that every request reads from; volatile, so the value set by inform is seen by
     * request threads.
     */
    private volatile String m_oscsContainer = "";

    public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse rsp) throws Exception 
    {
        final SolrParams params = req.getParams();
        // The chain is chosen from the request params, so a request can pick which update chain
        // receives the extracted document.
        UpdateRequestProcessorChain processorChain = req.getCore().getUpdateProcessorChain(params);

        UpdateRequestProcessor processor = processorChain.createProcessor(req, rsp);
        try 
        {
            // newLoader comes from the parent extracting handler and feeds the parsed document to
            // processor; literal.id both names the storage object and, as a literal, sets the
            // indexed document's id field.
            ContentStreamLoader documentLoader = newLoader(req, processor);
            final String oscsId = params.get(ID);

            // The reply is closed when this block ends, so load must finish reading its stream
            // before then.
            try (OSCReply reply = m_oscsConnFactory.get(m_oscsContainer, oscsId)) 
            {
                if (reply.getSuccessful() ) 
                {
                    try (final InputStream data = reply.getData() ) 
                    {
                        // Adapts the fetched body to Solr's ContentStream; getStream and getReader
                        // hand out the same single stream, so the loader can read it only once.
                        ContentStream cstr = new ContentStream() 
                        {
                            public InputStream getStream() throws IOException 
                            {
                                return data;
                            }//getStream

                            public String getSourceInfo()
                            {
                                return null;
                            }//getSourceInfo

                            public Long getSize() 
                            {
                                return reply.getContentLength();
                            }//getSize

                            public Reader getReader() throws IOException 
                            {
                                // Built with the platform default charset, since none is passed.
                                return new InputStreamReader(data);
                            }//getReader

                            public String getName() 
                            {                 
                                return oscsId;
                            }//getName

                            public String getContentType() 
                            {
                                return null;
                            }//getContentType
                        };//ContentStream

                        documentLoader.load(req, rsp, cstr, processor);
                    }//data

                    // Runs after the data stream is closed; commits or rolls back only if the
                    // request params ask for it.
                    RequestHandlerUtils.handleCommit(req, processor, params, false);
                    RequestHandlerUtils.handleRollback(req, processor, params, false);
                } 
                else
                {
                    // A failed fetch is an error only when the request asked for neither commit
                    // nor rollback; for example a failed fetch with commit=true still commits and
                    // returns normally.
                    if (!RequestHandlerUtils.handleCommit(req, processor, params, false) && !RequestHandlerUtils.handleRollback(req, processor, params, false))
                    {
                        throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "missing content stream");
                    }
                }
            } catch (ClientException ex) {
                log.error("error in getting info from OSCS", ex);
                // The client error is logged with its cause, and the caller sees only a generic
                // server error.
                throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "OSCS Error");
            }
        } 
        finally 
        {
            // Always runs, so the processor is finished and closed on success, on a failed fetch
            // and on any exception.
            try
            {
                processor.finish();
            }
            finally
            {
                processor.close();
            }
        }
    }//handleRequestBody
    
    @Override
    public void inform( final SolrCore core )
    {
        // The parent runs first so the extracting handler's own setup is done before the storage
        // settings are read.
        super.inform(core);
        OSCS_DOMAIN = defaults.get(StorageProperties.DOMAIN.toString());
        OSCS_SERVICE_NAME = defaults.get(StorageProperties.SERVICE_NAME.toString());
        OSCS_USER_NAME = defaults.get(StorageProperties.USER_NAME.toString());
        OSCS_PASSWORD = defaults.get(StorageProperties.PASSWORD.toString());
        OSCS_STORAGE_URL = defaults.get(StorageProperties.STORAGE_URL.toString());
        OSCS_CONTAINER = defaults.get(StorageProperties.CONTAINER.toString());
        // The same container value is also kept per instance for requests, besides the shared
        // static copy.
        m_oscsContainer = defaults.get(StorageProperties.CONTAINER.toString());
        initOscsConnectionFactory();
    }//inform

    private void initOscsConnectionFactory() {
        m_oscsConnFactory = new OSCSConnectionFactory(OSCS_STORAGE_URL, OSCS_SERVICE_NAME, OSCS_DOMAIN, OSCS_USER_NAME, OSCS_PASSWORD);
    }

}//OscsExtractingRequestHandler
