/*
 * Builds a multi-line report for one repository node and sends it to the debug log as a single
 * entry. debugNode frames the text with start and end markers, adds the node path, and asks the
 * NodeConverter for the content type so that only Document nodes get a version line. It then
 * formats each property through getValueAsString. A multi-valued property is recognised when
 * getValue throws ValueFormatException, and its values are joined by multiValuedPropertyToString.
 */
package com.pelsavia.ucr.jcr;

import com.pelsavia.ucr.UCRContentType;
import com.pelsavia.ucr.UCRLogger;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;

/**
 * Writes a node's path, document version and every property to the debug log.
 */
public class NodeDebugger
{
    /**
     * Because this is always true, the text is built even when debug logging is off.
     */
    private static final boolean DEBUG_NODES = true;

    /**
     * nodeConverter is used only for a non-null node, and only to classify it as a Document.
     */
    public void debugNode(NodeConverter nodeConverter, Node node) 
    {
        if (DEBUG_NODES)
        {
            // Uses the platform line separator, so the report's line breaks match the host system.
            String NEWLINE = System.getProperty("line.separator");
            StringBuffer buffer = new StringBuffer(200);
            buffer.append(NEWLINE);
            buffer.append("*****START NODE DEBUG*****");
            buffer.append(NEWLINE);
            // A null node still gets both markers, with a single "Node is null." line between
            // them.
            if(node == null)
            {
                buffer.append("Node is null.");
                buffer.append(NEWLINE);
            }
            else
            {
                try
                {
                    buffer.append(node.getPath());
                    buffer.append(NEWLINE);
                    // For documents the version comes from the jcr:content child. A missing child
                    // is reported in the output rather than thrown.
                    try
                    {
                        // Folders and nodes with no recognised content type skip the version line
                        // entirely.
                        if(UCRContentType.Document == nodeConverter.getContentTypeForNode(node))
                        {
                            // If jcr:content is missing, getNode throws PathNotFoundException, a
                            // RepositoryException, so the inner catch records it and property
                            // listing still runs.
                            Node contentNode = node.getNode(NodeTypeSettings.CONTENT_NODE_NAME);
                            if(contentNode != null)
                            {
                                buffer.append("Version = " + contentNode.getBaseVersion().getName());
                                buffer.append(NEWLINE);
                            }
                        }
                    }
                    catch(RepositoryException re)
                    {
                        buffer.append("debugNode: exception occurred when accessing version: " + re.getMessage());
                        buffer.append(NEWLINE);
                    }
                    // If iteration fails partway, the properties already appended stay in the
                    // report and the error message follows them.
                    PropertyIterator iter = node.getProperties();
                    while(iter.hasNext())
                    {
                        Property prop = iter.nextProperty();
                        String valueAsString = getValueAsString(prop);  
                        buffer.append(valueAsString);
                        buffer.append(NEWLINE);
                    }
                }
                catch(RepositoryException re)
                {
                    // Errors end up in the log text, so debugNode never throws.
                    buffer.append("debugNode: exception occurred when accessing properties: " + re.getMessage());
                    buffer.append(NEWLINE);
                }
            }
            buffer.append("*****END NODE DEBUG*****");
            buffer.append(NEWLINE);

            // The whole report is logged in one call rather than line by line.
            UCRLogger.getLog().debug(buffer.toString());
        }
    }
    
    @SuppressWarnings("deprecation")
    private String getValueAsString(Property prop) throws RepositoryException
    {
        String valueAsString = null;
        String propertyName = prop.getName();
        // Type name such as "String" or "Binary".
        String propertyType = PropertyType.nameFromValue(prop.getType());
        Value value = null;
        try
        {
            // getValue throws ValueFormatException for a multi-valued property, which sends
            // control to the catch branch below.
            value = prop.getValue();
            if(value == null)
            {
                valueAsString = "single value null";
            }
            else if(PropertyType.TYPENAME_BINARY.equals(propertyType))
            {
                // Binary content is never read; only the fact that a value is present is reported.
                valueAsString = "non-null binary value";
            }
            else
            {
                // getString turns non-string types such as longs or dates into text.
                valueAsString = value.getString();
            }
        }
        catch(ValueFormatException e)
        {
            // multi-valued property
            Value[] values = prop.getValues();
            if(values == null)
            {
                valueAsString = "multi-valued null";
            }
            else
            {
                // An empty array leaves nothing after the "= " in the final line.
                valueAsString = multiValuedPropertyToString(values);
            }
        }
        // Example: "pr:Title [String] = Report".
        return propertyName + " [" + propertyType + "]" + " = " + valueAsString;
    }

    /**
     * Joins values with ", ", e.g. "a, b". An empty array gives "".
     */
    private String multiValuedPropertyToString(Value[] values) throws ValueFormatException, RepositoryException
    {
        StringBuffer commaDelimValues = new StringBuffer();
        for(Value value : values)
        {
            // The separator goes only before the second and later values, so the text has no
            // leading or trailing comma.
            if(commaDelimValues.length() > 0)
            {
                commaDelimValues.append(", ");
            }
            commaDelimValues.append(value.getString());
        }
        return commaDelimValues.toString();
    }

}
