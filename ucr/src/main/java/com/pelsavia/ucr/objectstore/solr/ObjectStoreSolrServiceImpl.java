/*
 * Sends index requests and searches to Solr on behalf of one UCRSession. An index request carries
 * no file body, only the document id and the session's storage settings as literal.* parameters. A
 * search is limited to the session's customer, instance and product. Both use the solrClient
 * inherited from SolrServiceImpl.
 */
package com.pelsavia.ucr.objectstore.solr;

import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.securefiles.storage.cloud.solr.SolrServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.NamedList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>
 * This class is used to add the document and extract text and metadata store to
 * Solr and also for searching
 * </P>.
 */
public class ObjectStoreSolrServiceImpl extends SolrServiceImpl {

	private static final Logger LOGGER = LoggerFactory.getLogger(ObjectStoreSolrServiceImpl.class);

	/** The Constant USER_ID_FIELD. */
	public static final String USER_ID_FIELD = "user_id";

	private UCRSession session;

	/**
	 * The session is kept by reference, so later property changes on it show up in later requests.
	 */
	public ObjectStoreSolrServiceImpl(UCRSession session) {
		this.session = session;
	}

	@Override
	public NamedList<Object> addDocument(String id) {

		// No content stream is attached; the literal.* names match those
		// ObjectStoreExtractingRequestHandler reads to rebuild a session and download the
		// document.
		SolrServiceImpl.OSCSUpdateRequest up = new SolrServiceImpl.OSCSUpdateRequest(HANDLER_ENDPOINT);
		// The explicit COMMIT action with waitFlush and waitSearcher set to true also commits as
		// part of this request, on top of the 10000 ms commitWithin.
		up.setCommitWithin(10000);
		up.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
		up.setParam("literal.id", id);
		// Each cast to String throws ClassCastException if the property holds another type.
		up.setParam("literal.tenantId", (String) session.getProperty("tenantId"));
		up.setParam("literal.user_id", session.getUserId());
		up.setParam("literal.nameSpace", (String) session.getProperty("nameSpace"));
		up.setParam("literal.region", (String) session.getProperty("region"));
		up.setParam("literal.privateKey", (String) session.getProperty("privateKey"));
		up.setParam("literal.privateKeyPath", (String) session.getProperty("privateKeyPath"));
		up.setParam("literal.fingerPrint", (String) session.getProperty("fingerPrint"));
		up.setParam("literal.instance", (String) session.getProperty("instance"));
		up.setParam("literal.customer", (String) session.getProperty("customer"));
		up.setParam("literal.product", (String) session.getProperty("product"));
		up.setParam("literal.bucketName", (String) session.getProperty("bucketName"));
		up.setParam("literal.proxyHost", (String) session.getProperty("proxyHost"));
		up.setParam("literal.proxyPort", (String) session.getProperty("proxyPort"));
		up.setParam("literal.proxyUser", (String) session.getProperty("proxyUser"));
		up.setParam("literal.proxyPassword", (String) session.getProperty("proxyPassword"));
		up.setParam("literal.pass_phrase", (String) session.getProperty("pass_phrase"));
		up.setParam("literal.connTimeout", (String) session.getProperty("connTimeout"));
		up.setParam("literal.readTimeout", (String) session.getProperty("readTimeout"));

		NamedList<Object> nl = null;
		try {
			// Returns Solr's response list on success; on a server or I/O error it logs and
			// returns null, so callers must check for null.
			nl = solrClient.request(up);
			return nl;
		} catch (SolrServerException | IOException e) {
			LOGGER.warn("Error adding document in solr with id . {}, Error :{}", id, e);
			return null;
		}
	}

	/**
	 * Search.
	 *
	 * @param query
	 *            the query
	 * @return the list
	 */
	@Override
	public List<String> search(String query) {
		return search(new SolrQuery(query));
	}

	/**
	 * Helper method for searching.
	 *
	 * @param solrQuery
	 *            the solr query
	 * @return the list
	 */
	private List<String> search(SolrQuery solrQuery) {
		List<String> results = new ArrayList<String>();
		QueryResponse rsp = null;
		try {

			// Adds three filter queries built from session properties; for example, customer c1,
			// instance i1 and product p1 give fq customer:c1, instance:i1 and product:p1. A
			// missing property is concatenated as the text null.
			solrQuery.addFilterQuery("customer:" + (String) session.getProperty("customer"),
					"instance:" + (String) session.getProperty("instance"),
					"product:" + (String) session.getProperty("product"));

			LOGGER.info("search query : " + solrQuery.toString());

			rsp = solrClient.query(solrQuery);

		} catch (SolrServerException | IOException e) {
			LOGGER.warn("Error searching  document in solr with query. {}, Error :{}", solrQuery, e);
			// Errors are rethrown unchecked here, unlike addDocument, which returns null.
			throw new IllegalStateException("Error searching document in solr", e);
		}
		if (rsp != null) {
			SolrDocumentList list = rsp.getResults();

			// Collects the first id value of each returned document, and only from the page of
			// results Solr sent back.
			for (final SolrDocument doc : list) {
				results.add((String) doc.getFirstValue("id"));
			}
		}

		return results;
	}

}
