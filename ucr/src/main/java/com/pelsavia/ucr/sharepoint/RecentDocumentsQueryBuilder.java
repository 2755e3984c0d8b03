/*
 * Builds a GetListItems request that matches documents whose UniqueId contains any of the given
 * ids. It adds UniqueId to the view fields, sets no row limit and keeps the plain Recursive scope.
 */
package com.pelsavia.ucr.sharepoint;

import java.util.Collection;

public class RecentDocumentsQueryBuilder extends AbstractSharepointQueryBuilder
{
    private Collection<String> m_uuids;

    public RecentDocumentsQueryBuilder(Collection<String> uuids)
    {
        m_uuids = uuids;
    }

    @Override
    void addAdditonalFields(StringBuilder sbQuery)
    {
        sbQuery.append("\r\n                    <FieldRef Name='");
        sbQuery.append("UniqueId");
        sbQuery.append("' />");
    }

    @Override
    void appendQuery(StringBuilder sbQuery)
    {
        // With no ids, the Where element is left out entirely, so the query has no filter.
        if (m_uuids == null || m_uuids.isEmpty())
        {
            return;
        }

        sbQuery.append("\r\n                <Where>");

        // The n - 1 Or tags opened here are closed one per id from the second id on, which nests
        // the tests to the left: ids a, b and c give Or(Or(a, b), c), and a single id gives a bare
        // Contains.
        for (int i = 0; i < m_uuids.size() - 1; i++)
        {
            sbQuery.append("\r\n                       <Or>");
        }

        int i = 0;

        for (String uuid : m_uuids)
        {
            i++;

            sbQuery.append("\r\n                               <Contains>");
            appendFieldCriteria("UniqueId", uuid, sbQuery);
            sbQuery.append("\r\n                               </Contains>");

            if (i > 1 && i <= m_uuids.size())
            {
                sbQuery.append("\r\n                       </Or>");
            }
        }

        sbQuery.append("\r\n                </Where>");
    }

    @Override
    boolean searchFolders()
    {
        return false;
    }

    @Override
    void appendRowLimit(StringBuilder sbQuery)
    {
    }
}
