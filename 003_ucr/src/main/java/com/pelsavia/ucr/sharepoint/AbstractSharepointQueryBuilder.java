/*
 * Builds the whole SOAP envelope of a GetListItems request as one string. Subclasses fill in three
 * parts through package-private hooks: the Where clause, extra view fields and the folder scope.
 * The shared appendFieldCriteria helper writes one FieldRef and Text Value pair, which subclasses
 * wrap in their own comparison element. Field names and values are copied into the XML exactly as
 * given.
 */
package com.pelsavia.ucr.sharepoint;

public abstract class AbstractSharepointQueryBuilder {

    /**
     * Constructs a query text.
     *
     * @param storageDir
     * @return String
     */
    public String buildQueryText(String storageDir) {

        // Build query for Sharepoint

        StringBuilder sbQuery = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbQuery.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sbQuery.append("\r\n    <soap:Body>");
        sbQuery.append("\r\n        <GetListItems xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">");
        sbQuery.append("\r\n            <listName>");
        // The list id here, and the list name in Folder below, are written as the literal tokens
        // $$LISTUUID$$ and $$LISTNAME$$. This class never replaces them, so the returned text
        // still holds both.
        sbQuery.append("$$LISTUUID$$");
        sbQuery.append("</listName>");

        sbQuery.append("\r\n            <query>");
        sbQuery.append("\r\n            <Query>");
        // The subclass writes its Where element, if it has one, inside the inner Query element. If
        // it writes nothing, Query stays empty.
        appendQuery(sbQuery);
        sbQuery.append("\r\n            </Query>");
        sbQuery.append("\r\n            </query>");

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
        addAdditonalFields(sbQuery);
        sbQuery.append("\r\n                </ViewFields>");
        sbQuery.append("\r\n            </viewFields>");

        sbQuery.append("\r\n            <queryOptions xmlns:SOAPSDK9=\"http://schemas.microsoft.com/sharepoint/soap/\" >");
        sbQuery.append("\r\n                <QueryOptions>");
        sbQuery.append("\r\n                    <Folder>");
        sbQuery.append("$$LISTNAME$$");
        // One slash joins the list name to storageDir only when storageDir lacks a leading slash.
        // So "docs" and "/docs" both give $$LISTNAME$$/docs, an empty string gives $$LISTNAME$$/
        // and null leaves just $$LISTNAME$$.
        if (storageDir != null && !storageDir.startsWith("/")) {
            sbQuery.append("/");
        }
        if (storageDir != null) {
            sbQuery.append(storageDir);
        }
        sbQuery.append("</Folder>");

        String recursiveMode = "Recursive";

        // Scope is Recursive unless the subclass returns true from searchFolders, which switches
        // it to RecursiveAll.
        if (searchFolders()) {
            recursiveMode = "RecursiveAll";
        }

        sbQuery.append("\r\n                    <ViewAttributes Scope=\"" + recursiveMode + "\"/>");
        sbQuery.append("\r\n                    <IncludeMandatoryColumns>True</IncludeMandatoryColumns>");
        sbQuery.append("\r\n                </QueryOptions>");
        sbQuery.append("\r\n            </queryOptions>");
        sbQuery.append("\r\n        </GetListItems>");
        sbQuery.append("\r\n    </soap:Body>");
        sbQuery.append("\r\n</soap:Envelope>");

        return sbQuery.toString();
    }

    /**
     * The hooks are package-private, so only classes in this package can implement them.
     * buildQueryText calls appendQuery first, then addAdditonalFields, then searchFolders.
     */
    abstract void appendQuery(StringBuilder sbQuery);

    abstract void addAdditonalFields(StringBuilder sbQuery);

    abstract boolean searchFolders();

    /**
     * Generates query string
     *
     * @param fieldName
     * @param fieldValue
     * @param sbFields
     */
    protected void appendFieldCriteria(String fieldName, String fieldValue, StringBuilder sbFields) {
        // Only the FieldRef and Value children are written here. The caller opens and closes the
        // comparison element around them, such as Contains or Eq.
        sbFields.append("\r\n                                   <FieldRef Name=\"");
        sbFields.append(fieldName);
        sbFields.append("\"/>");

        sbFields.append("\r\n                                   <Value Type=\"Text\">");
        sbFields.append(fieldValue);
        sbFields.append("</Value>");
    }
}
