/*
 * Models one name/value metadata property together with a short code whose first letter is its
 * data type and whose remaining text is its access level, and writes it back in the
 * Name;TypeAccess|Value form. The String constructor decodes the code and converts the raw text to
 * a typed Java value. The Object constructor decodes the code but keeps the value as given.
 * buildMetaDataString turns the typed value back into text, formatting dates with the same
 * per-instance SimpleDateFormat used for parsing. The static arrays and maps hold the letter codes
 * in both directions and must stay in step with the enum declaration order.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SharepointObjectProperty {
    /********************************************************************************************************************
     * Constants
     *******************************************************************************************************************/

    public static final String PROP_REMOVED_EXTENSION = "_REMOVED";

    /**
     * JCR property name which specifies we are on node
     */
    public static final String NODE_TYPE_PROPERTY_INDICATOR = "node_";

    /**
     * JCR property name which specifies we are on mixin for node
     */
    public static final String MIXIN_NODE_PROPERTY_INDICATOR = "mixin_";

    /***
     * JCR property name which specifies the type of the property and is prepended to the actual propertyType
     */
    public static final String PROP_TYPE_PROPERTY_NAME_TYPE_INDICATOR_PREFIX = "prop_T_";

    public static final int UNKNOWN_JCR_PROPERTY_TYPE = -1;

    public static final String PRM_PREFIX = "prm";

    /**
     * Pattern for DATE values: an unpadded day, an English short month name, a four-digit year,
     * 24-hour time and a numeric zone offset such as +0000. It differs from the date patterns in
     * SharepointConstants.
     */
    private static final String DATE_FORMAT = "d MMM yyyy HH:mm:ss Z";

    /**
     * Created lazily by getDateFormat and reused for every parse and format on this instance.
     */
    private SimpleDateFormat m_DateFormat;

    public enum PropertyAccessLevel {
        /**
         * Read only
         */
        READONLY,
        /**
         * Excluded
         */
        EXCLUDED,
        /**
         * Read and write
         */
        READWRITE
    };

    public enum PropertyDataType {
        /**
         * content java type boolean
         */
        BOOLEAN,
        /**
         * content represented as java.lang.String
         */
        FILESYSTEMTIME,
        /**
         * content java type long
         */
        INTEGER,
        /**
         * content java type java.lang.String
         */
        STRING,
        /**
         * content java type java.util.Calendar
         */
        DATE,
        /**
         * content java type java.lang.String
         */
        STRINGVECTOR,
        /**
         * same as String
         */
        ESTRING,
        /**
         * content represented as java.lang.String
         */
        LONG,
        /**
         * content java type double
         */
        DOUBLE
    };

    private static HashMap<PropertyAccessLevel, String> accessEnumToStringMap = new HashMap<PropertyAccessLevel, String>();
    private static HashMap<PropertyDataType, String> typeEnumToStringMap = new HashMap<PropertyDataType, String>();
    /**
     * Indexed in enum declaration order, with position 0 READONLY, 1 EXCLUDED and 2 READWRITE. The
     * lookup loop turns a matching position straight into values()[position].
     */
    private static String _propertyAccessMap[] = { "R", "X", "W" };
    private static String _propertyDataTypeMap[];
    static {
        accessEnumToStringMap.put(PropertyAccessLevel.READONLY, "R");
        accessEnumToStringMap.put(PropertyAccessLevel.EXCLUDED, "X");
        accessEnumToStringMap.put(PropertyAccessLevel.READWRITE, "W");

        typeEnumToStringMap.put(PropertyDataType.BOOLEAN, "B");
        typeEnumToStringMap.put(PropertyDataType.FILESYSTEMTIME, "F");
        typeEnumToStringMap.put(PropertyDataType.INTEGER, "I");
        typeEnumToStringMap.put(PropertyDataType.STRING, "S");
        typeEnumToStringMap.put(PropertyDataType.DATE, "T");
        typeEnumToStringMap.put(PropertyDataType.STRINGVECTOR, "V");
        typeEnumToStringMap.put(PropertyDataType.ESTRING, "E");
        typeEnumToStringMap.put(PropertyDataType.LONG, "L");
        typeEnumToStringMap.put(PropertyDataType.DOUBLE, "D");

        // Follows the PropertyDataType order, so S at position 3 is STRING and T at position 4 is
        // DATE. Reordering either the enum or this array makes codes decode to the wrong type, and
        // typeEnumToStringMap must give the same letters when writing back.
        _propertyDataTypeMap = new String[] { "B", "F", "I", "S", "T", "V", "E", "L", "D" };
    };

    public static final String VERSION_PROP = "vti_sourcecontrolversion";

    public static final String VTI_TIMECREATED = "vti_timecreated";

    public static final String VTI_TIMELASTMODIFIED = "vti_timelastmodified";

    public static final String VTI_MODIFIEDBY = "vti_modifiedby";

    public static final String VTI_SOURCECONTROLCHECKEDOUTBY = "vti_sourcecontrolcheckedoutby";

    public static final String VTI_SOURCECONTROLCHECKINCOMMENT = "vti_sourcecontrolcheckincomment";

    public static final String SHAREPOINT_INTERNAL_PROPERTY_PREFIX = "vti_";

    // property name
    private final String propertyName;

    // value
    private final Object propertyValue;

    // original string significant to property type and access
    private final String propertyTypeAndAccess;

    /**
     * property removal flag, can be ignored unless used as an indicator to remove a property
     */
    private boolean isRemoved;

    // property level of access on object
    private final PropertyAccessLevel propertyAccessLevel;

    // actual property type
    private final PropertyDataType propertyType;

    /********************************************************************************************************************
     * Constructors
     *******************************************************************************************************************/

    public SharepointObjectProperty(String name, String propertyTypeAndAccess, String aPropertyValue) {
        // propertyType must be set before constructPropertyValue runs, because its switch reads
        // that field. An unrecognised type letter leaves propertyType null, and the switch then
        // throws NullPointerException.
        this.propertyName = name;
        this.propertyTypeAndAccess = propertyTypeAndAccess;
        this.propertyAccessLevel = constructPropertyAccessLevel(this.propertyTypeAndAccess);
        this.propertyType = constructPropertyType(this.propertyTypeAndAccess);
        this.propertyValue = constructPropertyValue(aPropertyValue);
    }

    /**
     * No conversion happens here. For the string-like types and LONG the caller must pass a
     * String, and for DATE a Calendar, or getPropertyValueString later throws ClassCastException.
     */
    public SharepointObjectProperty(String name, String propertyTypeAndAccess, Object aPropertyValue) {
        this.propertyName = name;
        this.propertyTypeAndAccess = propertyTypeAndAccess;
        this.propertyAccessLevel = constructPropertyAccessLevel(this.propertyTypeAndAccess);
        this.propertyType = constructPropertyType(this.propertyTypeAndAccess);
        this.propertyValue = aPropertyValue;
    }

    /********************************************************************************************************************
     * Internals
     *******************************************************************************************************************/

    private PropertyAccessLevel constructPropertyAccessLevel(String propertyTypeAndAccess) {

        // Everything after the first character is the access code, so SW yields W and therefore
        // READWRITE. An empty code makes substring throw, and a code with extra letters such as
        // SWX matches nothing and gives null.
        String accessValue = propertyTypeAndAccess.substring(1);
        int count = 0;

        for (String propertyAccessStr : _propertyAccessMap) {
            if (propertyAccessStr.equals(accessValue)) {
                return PropertyAccessLevel.values()[count];
            }
            count++;
        }
        return null;
    }

    private PropertyDataType constructPropertyType(String propertyTypeAndAccess) {

        // Only the first character is the type, so TR gives T and therefore DATE.
        String typeValue = propertyTypeAndAccess.substring(0, 1);
        int count = 0;

        for (String propertyTypeStr : _propertyDataTypeMap) {
            if (propertyTypeStr.equals(typeValue)) {
                return PropertyDataType.values()[count];
            }
            count++;
        }
        return null;
    }

    private String getPropertyValueString() {

        if (this.propertyValue == null) {
            return null;
        }
        String tmpPropertyValue = null;
        // Reverses constructPropertyValue: BOOLEAN, INTEGER and DOUBLE use toString, DATE goes
        // through formatDate, and the text types are cast back to String.
        switch (this.propertyType) {

            case BOOLEAN:
                tmpPropertyValue = this.propertyValue.toString();
                break;
            case INTEGER:
                tmpPropertyValue = this.propertyValue.toString();
                break;
            case DATE:
                tmpPropertyValue = formatDate((Calendar) this.propertyValue);
                break;

            case STRING:
            case FILESYSTEMTIME:
            case STRINGVECTOR:
            case ESTRING:
            case LONG:
                // LONG stays text here and in constructPropertyValue, unlike INTEGER, which is
                // held as a java.lang.Long.
                tmpPropertyValue = (String) this.propertyValue;
                break;

            case DOUBLE:
                tmpPropertyValue = this.propertyValue.toString();
                break;

            default:
                tmpPropertyValue = (String) this.propertyValue;

        }

        return tmpPropertyValue;
    }

    private String formatDate(Calendar aCalendar) {

        return getDateFormat().format(aCalendar.getTime());

    }

    private Object constructPropertyValue(String aPropertyValue) {

        Object tmpPropertyValue = null;
        switch (this.propertyType) {

            case BOOLEAN:
                // Boolean.valueOf gives true only for the text true in any case, so any other
                // text, including null, becomes false.
                tmpPropertyValue = Boolean.valueOf(aPropertyValue);
                break;
            case INTEGER:
                // Long.valueOf throws NumberFormatException on text such as 12a, an empty string
                // or null, so a bad INTEGER value makes the constructor fail.
                tmpPropertyValue = Long.valueOf(aPropertyValue);
                break;
            case DATE:
                // Calls the public formatDate(String), which parses rather than formats and yields
                // null for text that does not match DATE_FORMAT.
                tmpPropertyValue = formatDate(aPropertyValue);
                break;

            case STRING:
            case FILESYSTEMTIME:
            case STRINGVECTOR:
            case ESTRING:
            case LONG:
                tmpPropertyValue = aPropertyValue;
                break;

            case DOUBLE:
                tmpPropertyValue = Double.valueOf(aPropertyValue);
                break;

            default:
                tmpPropertyValue = aPropertyValue;

        }

        return tmpPropertyValue;
    }

    /********************************************************************************************************************
     * Public APIs
     *******************************************************************************************************************/

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * @return the propertyValue
     */
    public Object getPropertyValue() {
        return this.propertyValue;
    }

    /**
     * @return the propertyTypeAndAccess
     */
    public String getPropertyTypeAndAccess() {
        return this.propertyTypeAndAccess;
    }

    /**
     * @return the isRemoved
     */
    public boolean isRemoved() {
        return this.isRemoved;
    }

    /**
     * @param isRemoved
     *            the isRemoved to set
     */
    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    /**
     * @return the propertyAccessLevel
     */
    public PropertyAccessLevel getPropertyAccessLevel() {
        return this.propertyAccessLevel;
    }

    /**
     * @return the propertyType
     */
    public PropertyDataType getPropertyType() {
        return this.propertyType;
    }

    /**
     * Creates the string representation of this object according to fixed standard format. Format:
     * Name;<TypeIndicator><AccessIndicator>|PropertyValue Example: 'Description;SW|This is a file'
     */
    public String buildMetaDataString() {

        StringBuilder metaStrBuffer = new StringBuilder();
        metaStrBuffer.append(this.propertyName);
        metaStrBuffer.append(";");
        // Letters are written back through the enum-to-string maps, so a property built from the
        // code SW serialises its code as SW again.
        metaStrBuffer.append(typeEnumToStringMap.get(this.propertyType));
        metaStrBuffer.append(accessEnumToStringMap.get(this.propertyAccessLevel));
        metaStrBuffer.append("|");
        String localPropertyValue = getPropertyValueString();
        // Only STRING, ESTRING and STRINGVECTOR values have backslashes turned into forward
        // slashes, so a path value a\b is written as a/b.
        if (localPropertyValue != null && isStringPropertyType()) {
            localPropertyValue = localPropertyValue.replace('\\', '/');
        }
        // A null value, or a DATE that failed to parse, still yields the separator with nothing
        // after it, as in Title;SW|.
        if (localPropertyValue == null) {
            localPropertyValue = "";
        }
        metaStrBuffer.append(localPropertyValue);
        return metaStrBuffer.toString();
    }

    /**
     * Helper method to test if this property is a 'String' type.
     */
    private boolean isStringPropertyType() {
        return (this.propertyType == PropertyDataType.STRING || this.propertyType == PropertyDataType.ESTRING || this.propertyType == PropertyDataType.STRINGVECTOR);
    }


    public Calendar formatDate(String aDate) {

        try {
            // Text that does not fit the pattern produces a null return rather than an exception.
            // The Calendar comes from Calendar.getInstance, so it uses the default time zone and
            // locale while holding the parsed instant.
            Date date = getDateFormat().parse(aDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        } catch (ParseException pex) {
            return null;
        }
    }

    private DateFormat getDateFormat() {
        // Built on first use with an English locale, so month names parse and format the same
        // whatever the default locale is. Each property object gets its own formatter.
        if (m_DateFormat == null) {
            m_DateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        }
        return m_DateFormat;
    }


}
