package com.pelsavia.ucr.securefiles.storage.cloud.solr;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.solr.common.util.NamedList;

/**
 * Contract for indexing, deleting and searching documents in one Solr core. The two init overloads
 * differ only in whether the caller supplies the HttpClient; documents are keyed by uuid.
 */
public interface SolrService 
{
    /**
     * Initialize a connection to solr service at the specified url for the specified core.
     * @param url The url of the service
     * @param coreName The name of the core to use
     */
    public void init(String url, String coreName);
    
    /**
     * Initialize a connection to a solr service at the specified url for the specified core with a specified http implementation.
     * @param url The url of the service.
     * @param coreName The name of the core to use
     * @param httpClient An HttpClient component.
     */
    public void init(String url, String coreName, HttpClient httpClient);
    
    /**
     * Adds a document to the solr service
     * @param document The json string describing the document
     * @return NamedList<Object> The result of posting documents
     */
    public NamedList<Object> addDocument(String document);
    
    /**
     * Removes a document.
     * @param uuid The primary key of the document to remove.
     * @return NamedList<Object> The result of posting documents
     */
    public NamedList<Object> deleteDocument(String uuid);
    
    /**
     * Search solr for a specific query.
     * @param solrQuery The query to run using solr endpoint
     * @return List<String> representing a list of id of objects found.
     */
    public List<String> search(String solrQuery);
    
}//SolrService
