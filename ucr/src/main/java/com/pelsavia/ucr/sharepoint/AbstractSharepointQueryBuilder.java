/*
 * Builds the SOAP envelope for a SharePoint GetListItems call as one string, and leaves the CAML
 * where clause, extra view fields, row limit and folder scope to subclasses. buildQueryText writes
 * a fixed frame and calls appendQuery, addAdditonalFields and appendRowLimit in the order their
 * output appears in the document, then calls searchFolders while writing the query options.
 * appendFieldCriteria is the shared helper that subclasses use to write one escaped field name and
 * text value pair.
 */
package com.pelsavia.ucr.sharepoint;

import org.apache.commons.lang3.StringEscapeUtils;

public abstract class AbstractSharepointQueryBuilder
{

    public String buildQueryText(String folderPath)
    {

        StringBuilder sbQuery = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbQuery.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sbQuery.append("\r\n    <soap:Body>");
        sbQuery.append("\r\n        <GetListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">");

        // Begin listName definition
        sbQuery.append("\r\n            <listName>");
        // The list id and list name go in as the literal markers $$LISTUUID$$ and $$LISTNAME$$;
        // nothing in this class replaces them, so the returned text still contains them.
        sbQuery.append("$$LISTUUID$$");
        sbQuery.append("</listName>");
        // End listName definition

        // Begin querry definition
        sbQuery.append("\r\n            <query>");
        sbQuery.append("\r\n            <Query>");
        // Subclasses write straight into this builder, so whatever they add must be well-formed
        // XML that fits between the Query tags; if they write nothing, the query is empty.
        appendQuery(sbQuery);
        sbQuery.append("\r\n            </Query>");
        sbQuery.append("\r\n            </query>");
        // End querry definition

        // View fields
        sbQuery.append("\r\n            <viewFields>");
        sbQuery.append("\r\n                <ViewFields>");
        sbQuery.append("\r\n                    <FieldRef Name='_UIVersionString' />");
        sbQuery.append("\r\n                    <FieldRef Name='ServerUrl' />");
        sbQuery.append("\r\n                    <FieldRef Name='CheckoutUser' />");
        sbQuery.append("\r\n                    <FieldRef Name='_CopySource' />");
        sbQuery.append("\r\n                    <FieldRef Name='Editor' />");
        sbQuery.append("\r\n                    <FieldRef Name='Modified' />");
        sbQuery.append("\r\n                    <FieldRef Name='Author' />");
        sbQuery.append("\r\n                    <FieldRef Name='Created' />");
        sbQuery.append("\r\n                    <FieldRef Name='ContentType' />");
        sbQuery.append("\r\n                    <FieldRef Name='ID' />");
        sbQuery.append("\r\n                    <FieldRef Name='_Author' />");
        sbQuery.append("\r\n                    <FieldRef Name='");
        sbQuery.append("AuthorId");
        sbQuery.append("' />");
        sbQuery.append("\r\n                    <FieldRef Name='Title' />");

        // Extra FieldRef entries go after the fixed list and before the closing ViewFields tag.
        addAdditonalFields(sbQuery);

        sbQuery.append("\r\n                </ViewFields>");
        sbQuery.append("\r\n            </viewFields>");
        // End view fields

        appendRowLimit(sbQuery);

        // Begin query options
        sbQuery.append("\r\n            <queryOptions xmlns:SOAPSDK9=\"http://schemas.microsoft.com/sharepoint/soap/\" >");
        sbQuery.append("\r\n                <QueryOptions>");
        sbQuery.append("\r\n                    <Folder>");
        sbQuery.append("$$LISTNAME$$");

        // The folder is written relative to the list name marker: "Shared/2020" becomes
        // "$$LISTNAME$$/Shared/2020", a leading slash is not doubled, and a null path leaves only
        // the marker. The path is XML-escaped because it comes from the caller.
        if (folderPath != null)
        {
            if (!folderPath.startsWith("/"))
            {
                sbQuery.append("/");
            }

            sbQuery.append(StringEscapeUtils.escapeXml10(folderPath));
        }

        sbQuery.append("</Folder>");

        String recursiveMode = "Recursive";

        // RecursiveAll returns folders as well as items, while plain Recursive returns only the
        // items from every subfolder.
        if (searchFolders())
        {
            recursiveMode = "RecursiveAll";
        }

        sbQuery.append("\r\n                    <ViewAttributes Scope=\"").append(recursiveMode).append("\"/>");
        sbQuery.append("\r\n                    <IncludeMandatoryColumns>True</IncludeMandatoryColumns>");
        sbQuery.append("\r\n                </QueryOptions>");
        sbQuery.append("\r\n            </queryOptions>");
        // End query options

        sbQuery.append("\r\n        </GetListItems>");
        sbQuery.append("\r\n    </soap:Body>");
        sbQuery.append("\r\n</soap:Envelope>");

        return sbQuery.toString();
    }

    abstract void appendQuery(StringBuilder sbQuery);

    abstract void addAdditonalFields(StringBuilder sbQuery);

    abstract void appendRowLimit(StringBuilder sbQuery);

    abstract boolean searchFolders();

    /**
     * Writes only the FieldRef and Value pair, escapes both parts and types the value as Text; the
     * caller wraps the pair in a comparison element such as Contains or Eq.
     */
    protected void appendFieldCriteria(String fieldName, String fieldValue, StringBuilder sbFields)
    {
        sbFields.append("\r\n                                   <FieldRef Name=\"");
        sbFields.append(StringEscapeUtils.escapeXml10(fieldName));
        sbFields.append("\"/>");
        sbFields.append("\r\n                                   <Value Type=\"Text\">");
        sbFields.append(StringEscapeUtils.escapeXml10(fieldValue));
        sbFields.append("</Value>");
    }

}
