/*
 * Turns a UCRSearchCriteria into the Where clause and extra view fields of a GetListItems query.
 * Each condition is folded into a running string, prevPart, in a fixed order: property matches,
 * then the creation-date bounds, then the author list, then the title. Each new condition is
 * paired in an And with everything built before it, so the result is a left-nested chain. The
 * criteria object is read again on every build, so changes made to it show up in the next query.
 */
package com.pelsavia.ucr.sharepoint;

import com.pelsavia.ucr.UCRSearchCriteria;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;

public class SharepointQueryBuilder extends AbstractSharepointQueryBuilder {

    private UCRSearchCriteria m_criteria = null;

    public SharepointQueryBuilder(UCRSearchCriteria criteria) {
        m_criteria = criteria;
    }

    @Override
    protected boolean searchFolders() {
        return m_criteria.isSearchFolders();
    }

    @Override
    protected void addAdditonalFields(StringBuilder sbQuery) {

        // Each property name that appendQuery tests is also requested as a view field, in the same
        // key order.
        Map<String, String> propMap = m_criteria.getProperties();

        for (String propName : propMap.keySet()) {
            sbQuery.append("\r\n                    <FieldRef Name='");
            sbQuery.append(propName);
            sbQuery.append("' />");
        }
    }

    @Override
    protected void appendQuery(StringBuilder sbQuery) {
        String prevPart = "";

        Map<String, String> propMap = m_criteria.getProperties();

        if (propMap != null && propMap.size() > 0) {
            // Retrieve property names and values to query against.
            for (String propName : propMap.keySet()) {
                String propValue = propMap.get(propName);
                prevPart = getFieldQueryPart(propName, propValue, prevPart);
            }
        }

        // Retrive created date range
        prevPart = getDatePart(prevPart, m_criteria.getCreationDateStart(), m_criteria.getCreationDateFinish());

        // Only the keys of the author map are used; its values are never read.
        Map<String, String> authorMap = m_criteria.getAuthorList();

        if (authorMap != null && authorMap.size() > 0) {
            // Retrieve the list of authors to query against
            prevPart = getAuthorQueryPart(prevPart, authorMap);
        }

        // Retrieve title; it is matched against the document's FileRef.
        if (m_criteria.getTitle() != null && !m_criteria.getTitle().equals("")) {
            prevPart = getFieldQueryPart("FileRef", m_criteria.getTitle(), prevPart);
        }

        // With no criteria at all, the Where element is left out.
        if (prevPart != null && prevPart.length() > 0) {
            sbQuery.append("\r\n                <Where>");
            sbQuery.append(prevPart);
            sbQuery.append("\r\n                </Where>");
        }
    }

    /**
     * Wraps prevPart and one new Contains test in a single And, or returns the bare Contains when
     * prevPart is empty. With properties p then q the result is <And>Contains p Contains q</And>,
     * and a third property r gives <And><And>p q</And> Contains r</And>.
     */
    private String getFieldQueryPart(String fieldName, String fieldValue, String prevPart) {
        StringBuilder sbFields = new StringBuilder();

        if (prevPart.length() > 0) {
            sbFields.append("\r\n                       <And>");
            sbFields.append(prevPart);
        }

        sbFields.append("\r\n                               <Contains>");

        appendFieldCriteria(fieldName, fieldValue, sbFields);

        sbFields.append("\r\n                               </Contains>");

        if (prevPart.length() > 0) {
            sbFields.append("\r\n                       </And>");
        }

        return sbFields.toString();
    }

    /**
     * Builds one Or chain over all authors, with two Eq tests per author (AuthorId and _Author),
     * then joins that chain to prevPart with a single And. One author a gives <Or>Eq AuthorId a,
     * Eq _Author a</Or>. A second author b nests this as Or(Or(Or(AuthorId a, _Author a), AuthorId
     * b), _Author b).
     */
    private String getAuthorQueryPart(String prevPart, Map<String, String> authorMap) {

        StringBuilder sbMainQuery = new StringBuilder();
        String localPrevPart = "";

        if (prevPart.length() > 0) {
            sbMainQuery.append("\r\n                       <And>");
            sbMainQuery.append(prevPart);
        }

        for (String authorFieldValue : authorMap.keySet()) {
            // Find documents authored by "authorFieldValue"

            localPrevPart = getAuthorQueryPart(localPrevPart, "AuthorId", authorFieldValue);
            localPrevPart = getAuthorQueryPart(localPrevPart, "_Author", authorFieldValue);
        }

        sbMainQuery.append(localPrevPart);

        if (prevPart.length() > 0) {
            sbMainQuery.append("\r\n                       </And>");
        }

        return sbMainQuery.toString();
    }

    /**
     * Adds one Eq test to the author chain. The test is wrapped together with localPrevPart in an
     * Or unless the chain is still empty.
     */
    private String getAuthorQueryPart(String localPrevPart, String fieldName, String fieldValue) {

        StringBuilder sbAuthorList = new StringBuilder();

        // Build query on authors
        if (localPrevPart.length() > 0) {
            sbAuthorList.append("\r\n                       <Or>");
            sbAuthorList.append(localPrevPart);
        }

        sbAuthorList.append("\r\n                               <Eq>");
        appendFieldCriteria(fieldName, fieldValue, sbAuthorList);
        sbAuthorList.append("\r\n                               </Eq>");

        if (localPrevPart.length() > 0) {
            sbAuthorList.append("\r\n                       </Or>");
        }

        localPrevPart = sbAuthorList.toString();

        return localPrevPart;
    }

    /**
     * Gets creation date range query
     *
     * @param prevPart
     * @param createdDateStart
     * @param createdDateFinish
     * @return
     */
    public String getDatePart(String prevPart, Date createdDateStart, Date createdDateFinish) {
        // Dates are formatted in UTC with the ISO date-time pattern, which carries no zone, and
        // appendDateCriteria adds the trailing Z. The start becomes a strict Gt test and the
        // finish a strict Lt test, each And-ed to what came before. With both dates set and no
        // earlier part, the result is <And>Gt start, Lt finish</And>.
        StringBuilder sbFields = new StringBuilder();

        if (createdDateStart != null) {
            String strCreatedDateStart = DateFormatUtils.formatUTC(createdDateStart, DateFormatUtils.ISO_DATETIME_FORMAT.getPattern());

            if (prevPart != null && prevPart.length() > 0) {
                sbFields.append("\r\n                    <And>");
                sbFields.append(prevPart);
            }

            sbFields.append("\r\n                        <Gt>");

            appendDateCriteria(sbFields, strCreatedDateStart);

            sbFields.append("\r\n                        </Gt>");

            if (prevPart != null && prevPart.length() > 0) {
                sbFields.append("\r\n                    </And>");
            }

            prevPart = sbFields.toString();
        }

        if (createdDateFinish != null) {
            // A fresh builder is needed because, when a start date was given, prevPart already
            // holds the Gt text that this block wraps.
            sbFields = new StringBuilder();

            String strCreatedDateFinish = DateFormatUtils.formatUTC(createdDateFinish, DateFormatUtils.ISO_DATETIME_FORMAT.getPattern());

            if (prevPart != null && prevPart.length() > 0) {
                sbFields.append("\r\n                    <And>");
                sbFields.append(prevPart);
            }

            sbFields.append("\r\n                        <Lt>");

            appendDateCriteria(sbFields, strCreatedDateFinish);

            sbFields.append("\r\n                        </Lt>");

            if (prevPart != null && prevPart.length() > 0) {
                sbFields.append("\r\n                    </And>");
            }

            prevPart = sbFields.toString();
        }

        // If neither date is set, sbFields stays empty and the incoming prevPart is returned
        // unchanged, null included.
        return sbFields.length() == 0 ? prevPart : sbFields.toString();
    }

    /**
     * Append date creteria
     *
     * @param sbFields
     */
    private void appendDateCriteria(StringBuilder sbFields, String strDate) {
        // The bound always applies to the Created field, with a DateTime value.
        sbFields.append("\r\n                            <FieldRef Name=\"");
        sbFields.append("Created");
        sbFields.append("\"/>");

        sbFields.append("\r\n                            <Value Type=\"DateTime\">");
        sbFields.append(strDate);
        sbFields.append("Z</Value>");
    }
}
