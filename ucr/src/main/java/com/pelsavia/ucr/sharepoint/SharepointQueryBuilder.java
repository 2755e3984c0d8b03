/*
 * Builds a GetListItems request from a UCRSearchCriteria and a map of field names to values.
 * appendQuery folds the conditions into one string in this order: property matches, then the
 * created-date bounds, then the authors, then the title. Each new condition wraps everything built
 * so far in an And together with itself. The map keys are also added as view fields, the
 * criteria's maximum item count becomes the row limit, and its folder flag chooses the scope.
 */
package com.pelsavia.ucr.sharepoint;

import com.pelsavia.ucr.UCRSearchCriteria;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SharepointQueryBuilder extends AbstractSharepointQueryBuilder
{

    /**
     * Prints local date and time with no zone offset, and appendDateCriteria adds a literal Z
     * after it. Joda formatters are immutable, so one shared instance can serve every thread.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    private UCRSearchCriteria m_criteria;
    /**
     * Maps field names to the text each field must contain; it feeds both the view fields and the
     * where clause, and may be null.
     */
    private Map<String, String> m_properties;

    public SharepointQueryBuilder(UCRSearchCriteria criteria, Map<String, String> props)
    {
        m_criteria = criteria;
        m_properties = props;
    }

    @Override
    protected boolean searchFolders()
    {
        return m_criteria.isSearchFolders();
    }

    @Override
    protected void addAdditonalFields(StringBuilder sbQuery)
    {
        if (m_properties != null && m_properties.size() > 0)
        {
            for (String propName : m_properties.keySet())
            {
                sbQuery.append("\r\n                    <FieldRef Name='");
                sbQuery.append(StringEscapeUtils.escapeXml10(propName));
                sbQuery.append("' />");
            }
        }
    }

    @Override
    protected void appendQuery(StringBuilder sbQuery)
    {

        // Starts empty, which is how each helper knows that the first condition needs no And
        // around it.
        String prevPart = "";

        if (m_properties != null && m_properties.size() > 0)
        {
            for (Map.Entry<String, String> entry : m_properties.entrySet())
            {
                // Properties are combined in the map's own iteration order, so a map without a
                // stable order can change the nesting but not which conditions are required.
                prevPart = getFieldQueryPart(entry.getKey(), entry.getValue(),
                        prevPart);
            }
        }

        prevPart = getDatePart(prevPart, m_criteria.getCreationDateStart(),
                m_criteria.getCreationDateFinish());

        Map<String, String> authorMap = m_criteria.getAuthorList();
        if (authorMap != null && authorMap.size() > 0)
        {
            prevPart = getAuthorQueryPart(prevPart, authorMap);
        }

        if (m_criteria.getTitle() != null
                && !m_criteria.getTitle().equals(""))
        {
            prevPart = getFieldQueryPart("FileRef", m_criteria.getTitle(),
                    prevPart);
        }

        // When no criterion was given, the Where element is omitted and the request filters
        // nothing.
        if (prevPart != null && prevPart.length() > 0)
        {
            sbQuery.append("\r\n                <Where>");
            sbQuery.append(prevPart);
            sbQuery.append("\r\n                </Where>");
        }
    }

    /**
     * Adding a, b and c in that order gives And(And(Contains a, Contains b), Contains c), and the
     * first call returns a bare Contains. prevPart must not be null here.
     */
    private String getFieldQueryPart(String fieldName, String fieldValue,
            String prevPart)
    {
        StringBuilder sbFields = new StringBuilder();

        if (prevPart.length() > 0)
        {
            sbFields.append("\r\n                       <And>");
            sbFields.append(prevPart);
        }

        sbFields.append("\r\n                               <Contains>");
        appendFieldCriteria(fieldName, fieldValue, sbFields);
        sbFields.append("\r\n                               </Contains>");

        if (prevPart.length() > 0)
        {
            sbFields.append("\r\n                       </And>");
        }

        return sbFields.toString();
    }

    /**
     * Uses only the author map's keys. Each key is tested with Eq against both AuthorId and
     * _Author, all these tests are chained with Or, and the whole group is then ANDed with the
     * earlier conditions: keys x and y give Or(Or(Or(AuthorId x, _Author x), AuthorId y), _Author
     * y).
     */
    private String getAuthorQueryPart(String prevPart,
            Map<String, String> authorMap)
    {
        StringBuilder sbMainQuery = new StringBuilder();

        String localPrevPart = "";

        if (prevPart.length() > 0)
        {
            sbMainQuery.append("\r\n                       <And>");
            sbMainQuery.append(prevPart);
        }

        /* Author can be a long string of OR alternatives */
        for (String authorFieldValue : authorMap.keySet())
        {
            localPrevPart = getAuthorQueryPart(localPrevPart, "AuthorId",
                    authorFieldValue);
            localPrevPart = getAuthorQueryPart(localPrevPart, "_Author",
                    authorFieldValue);
        }

        sbMainQuery.append(localPrevPart);

        if (prevPart.length() > 0)
        {
            sbMainQuery.append("\r\n                       </And>");
        }

        return sbMainQuery.toString();
    }

    private String getAuthorQueryPart(String localPrevPart, String fieldName,
            String fieldValue)
    {
        StringBuilder sbAuthorList = new StringBuilder();

        if (localPrevPart.length() > 0)
        {
            sbAuthorList.append("\r\n                       <Or>");
            sbAuthorList.append(localPrevPart);
        }

        sbAuthorList.append("\r\n                               <Eq>");
        appendFieldCriteria(fieldName, fieldValue, sbAuthorList);
        sbAuthorList.append("\r\n                               </Eq>");

        if (localPrevPart.length() > 0)
        {
            sbAuthorList.append("\r\n                       </Or>");
        }

        localPrevPart = sbAuthorList.toString();
        return localPrevPart;
    }

    /**
     * A start date adds Created > start and a finish date adds Created < finish, each ANDed onto
     * what came before. With neither bound, sbFields stays empty and prevPart is returned
     * unchanged. Unlike the other helpers, this one also accepts a null prevPart.
     */
    public String getDatePart(String prevPart, DateTime createdDateStart,
            DateTime createdDateFinish)
    {
        StringBuilder sbFields = new StringBuilder();

        if (createdDateStart != null)
        {
            String strCreatedDateStart = DATE_FORMAT.print(createdDateStart);

            if (prevPart != null && prevPart.length() > 0)
            {
                sbFields.append("\r\n                    <And>");
                sbFields.append(prevPart);
            }

            sbFields.append("\r\n                        <Gt>");
            appendDateCriteria(sbFields, strCreatedDateStart);
            sbFields.append("\r\n                        </Gt>");

            if (prevPart != null && prevPart.length() > 0)
            {
                sbFields.append("\r\n                    </And>");
            }

            prevPart = sbFields.toString();
        }

        if (createdDateFinish != null)
        {
            // Needs a fresh builder because prevPart already holds the start part, which this
            // block nests inside its own And.
            sbFields = new StringBuilder();

            String strCreatedDateFinish = DATE_FORMAT.print(createdDateFinish);

            if (prevPart != null && prevPart.length() > 0)
            {
                sbFields.append("\r\n                    <And>");
                sbFields.append(prevPart);
            }

            sbFields.append("\r\n                        <Lt>");
            appendDateCriteria(sbFields, strCreatedDateFinish);
            sbFields.append("\r\n                        </Lt>");

            if (prevPart != null && prevPart.length() > 0)
            {
                sbFields.append("\r\n                    </And>");
            }

            prevPart = sbFields.toString();
        }

        if (sbFields.length() == 0)
        {
            return prevPart;
        }
        else
        {
            return (sbFields.toString());
        }
    }

    @Override
    public void appendRowLimit(StringBuilder sbQuery)
    {
        sbQuery.append("\r\n            <rowLimit>");
        sbQuery.append(m_criteria.getMaxItems());
        sbQuery.append("\r\n            </rowLimit>");
    }

    private void appendDateCriteria(StringBuilder sbFields, String strDate)
    {
        // Always compares the Created field with the time part included, and the printed date gets
        // a Z suffix, which ISO 8601 reads as UTC whatever zone the DateTime carried.
        sbFields.append("\r\n                            <FieldRef Name=\"Created\" />");
        sbFields.append("\r\n                            <Value Type=\"DateTime\"   IncludeTimeValue=\"TRUE\" >");
        sbFields.append(strDate);
        sbFields.append("Z</Value>");
    }

}
