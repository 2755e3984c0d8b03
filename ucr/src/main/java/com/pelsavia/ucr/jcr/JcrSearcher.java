package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSearchRestrictions;
import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.jackrabbit.core.query.QueryImpl;
import org.apache.jackrabbit.util.ISO9075;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.joda.time.DateTime;

/**
 * JcrSearcher consolidates the logic to build, execute and return search 
 * results 
 *
 */
public class JcrSearcher {
    
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String CJ_TOKEN_TYPE = StandardTokenizer.TOKEN_TYPES[StandardTokenizer.CJ];
    protected static final String EMPTY_STRING = "";

    public JcrSearcher() {    	
    }
    
    public UCRSearchRestrictions getSearchRestrictions() {
    	UCRSearchRestrictions restrictions = new UCRSearchRestrictions();
    	restrictions.setCanSearchLastModifiedBy(true);
    	restrictions.setCanSearchCurrentVersionOnly(true); 
    	restrictions.setCanSearchReferences(true);
    	
    	return restrictions;
     }
    
    /**
     * Perform search on the jcr repository and return QueryResult that matches
     * the search criteria.
     * 
     * @param ucrCriteria
     *            this represents the search criteria
     * @param root 
     *            root Node to start searching from
     * @return matching results, or null if no query was built
     * @throws UniversalContentRepositoryException
     */
    public QueryResult search(Session session, UCRSearchCriteria ucrCriteria, 
    							Node root) 
    									throws UniversalContentRepositoryException { 

    	QueryResult result = null;
        try {
            // create query manager
            QueryManager queryManager = session.getWorkspace().getQueryManager();

            String queryString = buildQuery(ucrCriteria, root);
            UCRLogger.getLog().debug("queryString = " + queryString);
            // create query
            if (!queryString.isEmpty()) {
                Query query = queryManager.createQuery(queryString, Query.XPATH);
                if (query instanceof QueryImpl) {
	                // Limit the number of results
                    ((QueryImpl)query).setLimit(ucrCriteria.getMaxItems());
                }
                result = query.execute();
            }
            
        } catch (InvalidQueryException iqe) {
            throw new UniversalContentRepositoryException
            ("Invalid query for criterion " + ucrCriteria, iqe);
        } catch (RepositoryException re) {
            throw new UniversalContentRepositoryException
            ("Failed to perform search " + ucrCriteria, re);
        }
        return result;
    }
    
    
    
    /**
     * Builds query string based on the given criteria
     *
     * @param criterionTO
     * @param root
     *            node (documents node for plain search, or document node in case of references)
     */
    private String buildQuery(UCRSearchCriteria criterionTO, Node root) 
						throws RepositoryException, 
						UniversalContentRepositoryException {
        StringBuilder query = new StringBuilder(50);

        appendQueryStart(query, criterionTO, root);
        appendCriteria(query, criterionTO);
        appendOrderBy(query);

        return query.toString();
    }
    
    /*
     * query xpath start format should be:
     * /jcr:root<root path>[/ or //]jcr:deref(@pr:referencedDocumentUuids,'*') for reference search
     * or 
     * /jcr:root<root path>//* for plain search
     * or
     * /jcr:root//* when not restricted to the current version
     */ 
    private void appendQueryStart(StringBuilder query, UCRSearchCriteria criterionTO, Node root) 
    			throws RepositoryException {

        if(criterionTO.isCurrentVersionOnly()) {
	    	query.append("/jcr:root");
	    	if (criterionTO.isReferenceSearch()) {
		    	String searchPath = null;
		    	if (criterionTO.isRecentDocumentsSearch()) {
		    		searchPath = "/";
		    	}
		    	else {
		    		searchPath = "//";
		    	}
	    		if (root != null) {
		    		// e.g. : /jcr:root/documents/activity_o__xayd[1]/issue_o__iynu[1]//jcr:deref(@pr:referencedDocumentUuids,'*')
		    		query.append(ISO9075.encodePath(EncodingUtil.encodeHTML(root.getPath())));
			    	query.append(searchPath);
			    	query.append("jcr:deref")
			    		.append("(@")
			    		.append("pr:referencedDocumentUuids")
			    		.append(",'*')");
		    	}
	    	}
	    	else if (root != null) { // Perform plain query with root node
	    		// e.g. : /jcr:root/documents/activity_o__xayd[1]/issue_o__iynu[1]//*
	    		query.append(ISO9075.encodePath(EncodingUtil.encodeHTML(root.getPath())));
		    	query.append("//*");
	    	}
    	} 
        else { // search on all jcr content (sort of full-text-search)
        	query.append("/jcr:root//*");
        }
    }
    
    private void appendOrderBy(StringBuilder query) {
        query.append(" order by jcr:score() descending");
    }

    private void appendCriteria(StringBuilder query, UCRSearchCriteria criterionTO) throws UniversalContentRepositoryException {
        query.append("[");
        if(criterionTO.isCurrentVersionOnly()) {
	        // Only show nodes of type document
	        setSingleConstraint(query, "pr:ucrContentType", " = ", 
	        		UCRContentType.Document.name());
	        
	        handleTitleAndContent(criterionTO, query, true);
	        
	        appendAuthorQueryString(query, criterionTO);
	        
	        appendMultiValuedQueryString(query, "pr:EditorUserId",
	        				criterionTO.getLastModifiedBy());
	        
	        appendJCRDate(query, criterionTO.getCreationDateStart(), 
	        		"pr:CreationDate", " >= ");
	
	        appendJCRDate(query, criterionTO.getCreationDateFinish(), 
	        		"pr:CreationDate", " <= ");
	
	        appendJCRDate(query, criterionTO.getModificationDateStart(), 
	        		"pr:LastModifiedDate", " >= ");
	
	        appendJCRDate(query, criterionTO.getModificationDateFinish(), 
	        		"pr:LastModifiedDate", " <= ");
        }
        else { 
	        // Run full-text search only
	        handleTitleAndContent(criterionTO, query, false);
        }
        
        if (!criterionTO.isReferenceSearch()) {
	        appendClientSpecifiedProperties(query, criterionTO);
        }
        
        
        if (query.charAt(query.length() - 1) == '[') {
            query.setLength(query.length() - 1);
        } else {
            query.append("]");
        }
    }
    
    /*
     * set additional client specified search criteria
     */
    private void appendClientSpecifiedProperties(StringBuilder query,
            UCRSearchCriteria criterion) {
    	Map<String,String> criteriaProps = 
    		criterion.getProperties();
    	if ((criteriaProps != null) && !criteriaProps.isEmpty()) {
    		Set<Map.Entry<String,String>> entries = criteriaProps.entrySet();
     		for(Map.Entry<String,String> entry: entries){
    			String key = entry.getKey();
    			// Since AuthorIDs needs special treatment in query
    			// we handle it separately
    	        if (!"AuthorId".equals(key)) {
    	        	appendSingleValuedConstraint(query, 
    	            		ISO9075.encode(key), " = ",
    	            		entry.getValue());
    	        }
    		}
    	}
    }

    protected void handleTitleAndContent(UCRSearchCriteria criterionTO,
            StringBuilder query, boolean appendAnd)
    					throws UniversalContentRepositoryException {
        String title = criterionTO.getTitle();
        String data = null;
        if (criterionTO.isTitleAndContent()) {
            data = title;
        }
        if (data != null) {
            if(appendAnd) {
                appendAnd(query);
            }
            if(criterionTO.isCurrentVersionOnly()) {
                query.append("(");
            }
            
            query.append("jcr:contains(");

            if(criterionTO.isCurrentVersionOnly()) {
                query.append("jcr:content");
                query.append(", '");
            }
            else {
                query.append(".");
                query.append(", '");
            }
            query.append(escapeQuotes(data));
            
            if (!isCJString(data)) {
            	// Only append the wildcard for non-CJ text
                query.append("*");
            }
            query.append("')");
            if (criterionTO.isCurrentVersionOnly() && title != null) {
                query.append(" or ");        
                getTitleQueryString(query, title);            
                query.append(")");        
            }
        }
        else if(title != null) {
            if(appendAnd) {
                appendAnd(query);
            }
            getTitleQueryString(query, title);            
        }
    }
    
    private void appendJCRDate(StringBuilder query,
            DateTime date, String propName, String operator) {
        if(date != null) {
            query.append(" and @");
            query.append(propName);
            query.append(operator);
            query.append(getJCRDateString(date.toDate()));
        }
    }

    private void appendAuthorQueryString(StringBuilder query,
            UCRSearchCriteria criterion) {
        Map<String,String> authorIdNamePairs = criterion.getAuthorList(); 
        if (!authorIdNamePairs.isEmpty()) {
            appendMultiValuedQueryString(query, "AuthorId", 
            		authorIdNamePairs.keySet());
        }
    }
    
    private void appendMultiValuedQueryString(StringBuilder query, String key, 
    		Collection<String> values) {
        if(values != null && !values.isEmpty()) {
            query.append(" and (");
            String or = "";
            for (String value: values) {
                query.append(or);
                query.append('@');
                query.append(key);
                query.append(" = '");
                query.append(escapeQuotes(value));
                query.append("'");
                or = " or ";
            }
            query.append(")");
        }
    }
    
    private void appendSingleValuedConstraint(StringBuilder query, String property, 
    		String operator, String value) {
        appendAnd(query);
        setSingleConstraint(query, property, operator, value);
    }

    private void appendAnd(StringBuilder query) {
        // Nothing is joined to the start of the criteria's brackets.
        if (query.length() > 0 && query.charAt(query.length() - 1) != '[') {
            query.append(" and ");
        }
    }

    /**
     * Set a criteria for the given property
     */
    private void setSingleConstraint(StringBuilder query, String property, 
    		String operator, String value) {
         query.append("@");
         query.append(property);
         query.append(operator);
         query.append("'");
         query.append(EncodingUtil.encodeHTML(value));
         query.append("'");
    }
    
    /**
     * Set a criteria for the title property
     */
    private void getTitleQueryString(StringBuilder query, String title) {
        query.append("jcr:like(fn:lower-case(@");
        query.append("pr:Title");
        query.append("), '%");
        query.append(escapeQuotes(title.toLowerCase().replace(' ', '%')));
        query.append("%')");
    }

    /**
     * Doubles single quotes so the value stays inside an XPath string literal
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * returns a properly formatted cal date string
     */
    private String getJCRDateString(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT); 
        StringBuilder sb = new StringBuilder(50);
        sb.append("xs:dateTime('");

        String date = sdf.format(d);
        sb.append(date.substring(0, date.length() - 2));
        sb.append(":");
        sb.append(date.substring(date.length() - 2));

        sb.append("')");
        return sb.toString();
    }


    /**
     * This method uses the Lucene Analyzer to determine if passed in
     * data contains CJ character(s).
     * 
     * @param data
     * @return cjFound
     * @throws UniversalContentRepositoryException
     */
    protected boolean isCJString(String data) throws UniversalContentRepositoryException {
        try {
            TokenStream ts = new StandardAnalyzer().tokenStream(null, new StringReader(data));
            if (ts != null) {
                Token token = ts.next();
                boolean cjFound = false;
                while (token != null) {
                    if (JcrSearcher.CJ_TOKEN_TYPE.equals(token.type())) {
                        cjFound = true;
                        break;
                    }
                    token = ts.next();
                }
                ts.close();
                return cjFound;
            }
            return false;
        } catch (IOException e) {
            UCRLogger.getLog().error("IOException in isCJString", e);
            throw new UniversalContentRepositoryException ("IO Exception in isCJString", e);
        }
    }
    
    /** 
	 * Perform free-form search on the jcr repository and return QueryResult items that match
	 * the search criteria.
     * @param nodeConverter
     * @param session
	 * @param criteria map of property-value pairs
     * @param parentTO only search children of this item, if not null
	 * @return matching results, or null if no query was built
	 * @throws UniversalContentRepositoryException
	 */
    public QueryResult freeFormSearch(NodeConverter nodeConverter, Session session, 
    		Map<String, SearchValue> criteria, UCRFolder parentTO)
    				throws UniversalContentRepositoryException { 

        QueryResult result = null;
        try {
            // create query manager
            QueryManager queryManager = session.getWorkspace().getQueryManager();

            String queryString = buildFreeFormQuery(nodeConverter,
            								session, criteria, parentTO);
            UCRLogger.getLog().debug("queryString = " + queryString);
            // create query
            if (queryString != null && !queryString.isEmpty()) {
                Query query = queryManager.createQuery(queryString, Query.XPATH);
    
                // execute the query and return result
                result = query.execute();
            }
            
        } catch (RepositoryException re) {
            throw new UniversalContentRepositoryException
            ("Failed retrieving child items for " + parentTO + " in repository for db ", re);
        }

        return result;
    }

	/**
	 * Builds query string based on the query string criteria
	 */
	private String buildFreeFormQuery(NodeConverter nodeConverter, Session session,
			Map<String, SearchValue> criteria, UCRFolder parentTO)
					throws UniversalContentRepositoryException {

		try {
			if (criteria.isEmpty()) {
				return EMPTY_STRING;
			}
			Node root = null;
			StringBuilder query = new StringBuilder(50);
			StringBuilder rootQuery = new StringBuilder(20);
			if (parentTO != null) {
				root = nodeConverter.getDocumentNodeFromTO(session, parentTO);
				rootQuery.append("/jcr:root");
				if (!UCRContentType.Folder.name()
						.equals(nodeConverter.getPropertyString(root,
								"pr:ucrContentType"))) {
					// use path to get to root document
					// e.g. : /jcr:root/documents/activity_o__xayd[1]/issue_o__iynu[1]
					rootQuery.append(encodeForISO9075(
							EncodingUtil.encodeHTML(root.getPath())));
				} else {
					// Traverse up parents
					rootQuery.append(buildFolderSearchHierachyQuery(nodeConverter, root));
				}
			} else {
				rootQuery.append("/jcr:root/");
			}
			// search all the children from root node
			rootQuery.append("/*[@");
			for (Map.Entry<String, SearchValue> entry: criteria.entrySet()) {			
				String property = entry.getKey(); 
				if (query.length() > 0) {
					query.append(" and ");
					query.append("@");
				}
				query.append(ISO9075.encode(property));
				query.append(entry.getValue().getOperator());
				query.append("'");
				query.append(EncodingUtil.encodeHTML(entry.getValue().getValue()));
				query.append("'");
			}
			query.append(']');

			rootQuery.append(query);
			return rootQuery.toString();
		}  catch (UniversalContentRepositoryException cre) {
			throw cre;				
		} catch (Exception e) {
			throw new UniversalContentRepositoryException(
					"Failed building generic query for db: ", e);
		}
	}
		
	/*
	 * Recurses up the parents
	 */
	protected StringBuilder buildFolderSearchHierachyQuery(NodeConverter nodeConverter, 
				Node currentNode) throws RepositoryException {
		
		StringBuilder query = new StringBuilder();
		if (nodeConverter.isDocumentsRoot(currentNode)) {
			query.append(encodeForISO9075(currentNode.getPath()));
		} else {
			Node rootParent = currentNode.getParent();
			query.append(buildFolderSearchHierachyQuery(nodeConverter, rootParent));
			String folderCriterion = "@pr:ucrContentType"
					+ " = '" + UCRContentType.Folder.name() + "'";
			String titleCriterion = "@pr:Title" + " = '";
			query.append("/*[")
				.append(folderCriterion)
				.append(" and ")
				.append(titleCriterion)
				.append(EncodingUtil.encodeHTML(nodeConverter.getPropertyString(
						currentNode, "pr:Title")))
				.append("']");
			
		}

		return query;
	}

	/*
	 * Overridable wrapper around the JCR ISO9075.encodePath() util
	 */
	protected String encodeForISO9075(String toBeEncoded) {
		return ISO9075.encodePath(toBeEncoded);
	} 

	
	/**
	 * Value object for search values used for free form search
	 */
	static class SearchValue {

		private String operator;

		private String value;

		static String EQUALS = "=";

		static String NOT_EQUALS = "!=";

		public SearchValue(String operator, String value) {
			super();
			this.operator = operator;
			this.value = value;
		}

		public String getOperator() {
			return operator;
		}

		public String getValue() {
			return value;
		}
	}

}
