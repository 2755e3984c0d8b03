package com.pelsavia.ucr.securefiles.storage.cloud.solr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.ContentStream;
import org.apache.solr.common.util.NamedList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrServiceImpl implements SolrService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SolrServiceImpl.class);

    protected String HANDLER_ENDPOINT = "";
    protected static final int COMMIT_WITHIN = 10000; // Milliseconds
    
    // Use binary format as opposed to XML format.
    protected HttpSolrClient solrClient;

    /**
     * Field configured as the Solr document ID.
     */
    public static final String ID_FIELD = "id";

    /**
     * Field configured as the Solr document content.
     */
    public static final String CONTENT_FIELD = "content";

    // Character used to separate query key from query value in query text.
    protected static final String COLON = ":";
    
    public SolrServiceImpl() {
    	
    }

    /* (non-Javadoc)
	 * @see com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService#init(java.lang.String, java.lang.String, org.apache.http.client.HttpClient)
	 */
    @Override
	public void init(String url, String requestHandler, HttpClient httpClient) {
		HANDLER_ENDPOINT = requestHandler;
		solrClient = new HttpSolrClient.Builder(url).withHttpClient(httpClient).build();
		// Requests are sent in binary format, not XML.
		solrClient.setRequestWriter(new BinaryRequestWriter());
	}
    
    /* (non-Javadoc)
	 * @see com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService#init(java.lang.String, java.lang.String)
	 */
    @Override
	public void init(String url, String requestHandler) {
		HANDLER_ENDPOINT = requestHandler;
		solrClient = new HttpSolrClient.Builder(url).build();
		solrClient.setRequestWriter(new BinaryRequestWriter());
    }

    /* (non-Javadoc)
	 * @see com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService#addDocument(java.lang.String)
	 */
    @Override
	public NamedList<Object> addDocument(final String id) {

        // The request sends no body, because getContentStreams returns null, so it carries only
        // parameters to the handler path set by the last init call.
        OSCSUpdateRequest up = new OSCSUpdateRequest(HANDLER_ENDPOINT);
        // 10000 ms, so at most 10 seconds before Solr commits even without the explicit commit
        // below.
        up.setCommitWithin(COMMIT_WITHIN);
        // Both flags true make the call wait for the commit and a new searcher, so the change is
        // visible once request returns.
        up.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        // The "literal." prefix makes the handler store this value in the id field, which search
        // and deleteDocument later match on.
        up.setParam("literal." + ID_FIELD, id);
        try {
            return solrClient.request(up);
        } catch (SolrServerException | IOException e) {
            LOGGER.warn("Error adding document in solr with id . {}, Error :{}", id,e);
            // Failures are logged, and callers see them only as a null result.
            return null;
        }
    }

    /* (non-Javadoc)
	 * @see com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService#deleteDocument(java.lang.String)
	 */
    @Override
	public NamedList<Object> deleteDocument(String id) {
        UpdateRequest req = new UpdateRequest();
        req.setCommitWithin(COMMIT_WITHIN);
        req.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        // Escape the id so it cannot widen the delete query
        String escapedId = id == null ? null : ClientUtils.escapeQueryChars(id);
        // A null id yields the query text "id:null".
        req.deleteByQuery(buildContainsQuery(ID_FIELD, escapedId));
        try {
            return solrClient.request(req);
        } catch (SolrServerException | IOException e) {
            LOGGER.warn("Error deleting document in solr with id . {}, Error :{}", id,e);
            return null;
        }
    }

    /* (non-Javadoc)
	 * @see com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrService#search(java.lang.String)
	 */
    @Override
	public List<String> search(String query) {
        return search(new SolrQuery(query));
    }

    /**
     * Searches by the SolrQuery given.
     *
     * @param solrQuery
     *            The SolrQuery
     * @return List of document IDs
     */
    private List<String> search(SolrQuery solrQuery) {
    	// Callers get an empty list, never null, when nothing matches; a failed query throws.
    	List<String> results = new ArrayList<>();
        QueryResponse response = null;
        try {
            response = solrClient.query(solrQuery);
        } catch (SolrServerException | IOException e) {
            LOGGER.warn("Error searching  document in solr with query. {}, Error :{}", solrQuery,e);
            throw new IllegalStateException("Error searching document in solr", e);
        }

        if (response != null) {
            SolrDocumentList list = response.getResults();
            
            for (SolrDocument doc : list) {
            	// The cast assumes the id field holds a string value.
            	results.add((String)doc.getFirstValue(ID_FIELD));
            }
        }
        
        return results;
    }

    /**
     * Adds a contains query.
     *
     * @param field
     *            The field to search
     * @param searchTerm
     *            The term to search
     * @return The search query string
     */
    public static String buildContainsQuery(String field, String searchTerm) {
        // For example, ("id", "a1") gives "id:a1". The term is not escaped here, so callers escape
        // it first when needed.
        return field + COLON + searchTerm;
    }

    /**
     *
     * OSCS Update Request
     */
    protected static class OSCSUpdateRequest extends AbstractUpdateRequest {
        private static final long serialVersionUID = 8689305809775399325L;

        public OSCSUpdateRequest(String path) {
            super(SolrRequest.METHOD.POST, path);
        }

        public Collection<ContentStream> getContentStreams() throws IOException {
            return null;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        if(solrClient != null) {
            solrClient.close();
        }
        super.finalize();
    }
}
