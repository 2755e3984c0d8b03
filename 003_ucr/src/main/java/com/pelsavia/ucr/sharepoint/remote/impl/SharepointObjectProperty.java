package com.pelsavia.ucr.sharepoint.remote.impl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sharepoint Object Properties
 **/
public class SharepointObjectProperty
{
	/**
	 * Used both to parse server values and to format DATE values back. It is kept separate from
	 * the patterns in SharepointConstants.
	 */
	private static final String DATE_FORMAT = "d MMM yyyy HH:mm:ss Z";
	public static final String MIXIN_NODE_PROPERTY_INDICATOR = "mixin_";
	public static final String NODE_TYPE_PROPERTY_INDICATOR = "node_";
	public static final String PROP_TYPE_PROPERTY_NAME_TYPE_INDICATOR_PREFIX = "prop_T_";
	public static final String PRM_PREFIX = "prm";
	public static final String UNDERSCORE = "_";

	public static final int UNKNOWN_JCR_PROPERTY_TYPE = -1;

	/**
	 * SharepointFileInfo.getVersion reads this key and fails if it is absent.
	 */
	public static final String VERSION_PROP = "vti_sourcecontrolversion";
	public static final String PROP_REMOVED_EXTENSION = "_REMOVED";
	
	/**
	 * The maps turn enums into letters for buildMetaDataString.
	 */
	private static HashMap<PropertyAccessLevel, String> accessEnumToStringMap = new HashMap<PropertyAccessLevel, String>();
	private static HashMap<PropertyDataType, String> typeEnumToStringMap = new HashMap<PropertyDataType, String>();

	/**
	 * Array position must equal PropertyAccessLevel ordinal, since lookups index values() by the
	 * matched position: R, X, W match READONLY, EXCLUDED, READWRITE.
	 */
	private static String[] _propertyAccessMap = { "R", "X", "W" };
	private static String[] _propertyDataTypeMap;

	public static final String VTI_TIMECREATED = "vti_timecreated";
	public static final String VTI_TIMELASTMODIFIED = "vti_timelastmodified";
	public static final String VTI_MODIFIEDBY = "vti_modifiedby";
	public static final String VTI_SOURCECONTROLCHECKEDOUTBY = "vti_sourcecontrolcheckedoutby";
	public static final String VTI_SOURCECONTROLCHECKINCOMMENT = "vti_sourcecontrolcheckincomment";

	public static final String SHAREPOINT_INTERNAL_PROPERTY_PREFIX = "vti_";
	


	public static enum PropertyDataType 
	{
		BOOLEAN, 
		FILESYSTEMTIME, 
		INTEGER /* Java Long */, 
		STRING /* Java String */, 
		DATE /* Java Calendar */, 
		STRINGVECTOR, 
		ESTRING, 
		LONG;
	}

	public static enum PropertyAccessLevel 
	{
		READONLY, 
		EXCLUDED, /* Used by Queries */
		READWRITE;
	}

	/**
	 * Adding or reordering an enum constant requires the same change in the matching map here and
	 * in the index arrays.
	 */
	static 
	{
		// Access Map
		accessEnumToStringMap.put(PropertyAccessLevel.READONLY, "R");
		accessEnumToStringMap.put(PropertyAccessLevel.EXCLUDED, "X");
		accessEnumToStringMap.put(PropertyAccessLevel.READWRITE, "W");

		// Type Map
		typeEnumToStringMap.put(PropertyDataType.BOOLEAN, "B");
		typeEnumToStringMap.put(PropertyDataType.FILESYSTEMTIME, "F");
		typeEnumToStringMap.put(PropertyDataType.INTEGER, "I");
		typeEnumToStringMap.put(PropertyDataType.STRING, "S");
		typeEnumToStringMap.put(PropertyDataType.DATE, "T");
		typeEnumToStringMap.put(PropertyDataType.STRINGVECTOR, "V");
		typeEnumToStringMap.put(PropertyDataType.ESTRING, "E");
		typeEnumToStringMap.put(PropertyDataType.LONG, "L");

		// Position must equal PropertyDataType ordinal: B, F, I, S, T, V, E, L line up with
		// BOOLEAN through LONG.
		_propertyDataTypeMap = 
				new String[] 
				{ "B", "F", "I", "S", "T", "V", "E", "L" };
}
	
	/**
	 * The name of the Sharepoint Property (Name of the ows_ property as returned by Sharepoint computed from the request).
	 **/
	private final String propertyName;

	/**
	 * The value of the property.
	 **/
	private final Object propertyValue;

	/**
	 * Whether this property was flagged as removed.
	 */
	private boolean isRemoved;
	
	/**
	 * Hold the access level for a property
	 * */
	private final PropertyAccessLevel propertyAccessLevel;

	/**
	 * Type of the property
	 * */
	private final PropertyDataType propertyType;
	
	/**
	 * One formatter per property instance, created on first use, so instances don't share
	 * SimpleDateFormat state.
	 */
	private SimpleDateFormat m_DateFormat;

	/**
	 * Constructs a folder property.
	 * @param name
	 *            The name of the server property
	 * @param propertyTypeAndAccess
	 *            String representation in the form of [PropertyDataType][PropertyAccessLevel]
	 * @param aPropertyValue
	 *            The value of the property as received from Sharepoint
	 * */
	public SharepointObjectProperty(String name, String propertyTypeAndAccess, String aPropertyValue)
	{
		// Set the property name
		propertyName = name;

		// Set the access level
		propertyAccessLevel = constructPropertyAccessLevel(propertyTypeAndAccess);

		// Set the type of the property
		propertyType = constructPropertyType(propertyTypeAndAccess);

		// Converts the string value according to the property type
		propertyValue = constructPropertyValue(aPropertyValue);
	}

	/**
	 * Constructs a folder property.
	 * @param name
	 *            The name of the server property
	 * @param propertyTypeAndAccess
	 *            String representation in the form of [PropertyDataType][PropertyAccessLevel]
	 * @param aPropertyValue
	 *            The value of the property as provided by the caller
	 * */
	public SharepointObjectProperty(String name, String propertyTypeAndAccess, Object aPropertyValue)
	{
		// Set the property name
		propertyName = name;

		// Set the access level
		propertyAccessLevel = constructPropertyAccessLevel(propertyTypeAndAccess);

		// Set the type of the property
		propertyType = constructPropertyType(propertyTypeAndAccess);

		// Stores the value as given
		propertyValue = aPropertyValue;

	}

	/**
	 * Everything after the first character must be exactly one access letter: "SR" gives READONLY,
	 * "SRW" gives null. An empty string throws StringIndexOutOfBoundsException.
	 */
	private PropertyAccessLevel constructPropertyAccessLevel(String propertyTypeAndAccess)
	{
		String accessValue = propertyTypeAndAccess.substring(1);

		int count = 0;
		for (String propertyAccessStr : _propertyAccessMap)
		{
			if (propertyAccessStr.equals(accessValue))
			{
				return PropertyAccessLevel.values()[count];
			}
			count++;
		}

		return null;
	}

	/**
	 * Only the first character is read: "TR" gives DATE. An unknown letter gives null, and an
	 * empty string throws StringIndexOutOfBoundsException.
	 */
	private PropertyDataType constructPropertyType(String propertyTypeAndAccess)
	{
		String typeValue = propertyTypeAndAccess.substring(0, 1);

		int count = 0;
		for (String propertyTypeStr : _propertyDataTypeMap)
		{
			if (propertyTypeStr.equals(typeValue))
			{
				return PropertyDataType.values()[count];
			}
			count++;
		}

		return null;
	}

	/**
	 * A null value returns null. DATE values must be Calendar, and every type in the default
	 * branch must hold a String, or the cast throws ClassCastException.
	 */
	private String getPropertyValueString()
	{
		if (propertyValue == null) return null;

		String tmpPropertyValue;

		switch (propertyType)
		{
		case BOOLEAN:
			/** This is set to be Java Boolean **/
			tmpPropertyValue = propertyValue.toString();
			break;

		case INTEGER: /* Stored as Java Long */
			tmpPropertyValue = propertyValue.toString();
			break;

		case DATE: /* Stored as Java Calendar */
			Calendar calValue = (Calendar) propertyValue;
			tmpPropertyValue = formatDate(calValue);
			break;

		case STRING: /* Stored as Java String */
		case FILESYSTEMTIME:
		case STRINGVECTOR: /* Store as Java String */
		case ESTRING:
		case LONG:
		default:
			tmpPropertyValue = (String) propertyValue;
		}

		return tmpPropertyValue;
	}

	private String formatDate(Calendar aCalendar)
	{
		return getDateFormat().format(aCalendar.getTime());
	}


	/**
	 * A null propertyType makes the switch throw NullPointerException. INTEGER throws
	 * NumberFormatException for non-numeric text. BOOLEAN yields false for anything but "true" in
	 * any case. An unparseable DATE is stored as null.
	 */
	private Object constructPropertyValue(String aPropertyValue)
	{
		Object tmpPropertyValue;

		switch (propertyType)
		{
		case BOOLEAN:
			/** This is set to be Java Boolean **/
			tmpPropertyValue = Boolean.valueOf(aPropertyValue);
			break;

		case INTEGER: /* Stored as Java Long */
			tmpPropertyValue = Long.valueOf(aPropertyValue);
			break;

		case DATE: /* Stored as Java Calendar */
			tmpPropertyValue = formatDate(aPropertyValue);
			break;

		case STRING: /* Stored as Java String */
		case FILESYSTEMTIME:
		case STRINGVECTOR: /* Store as Java String */
		case ESTRING:
		case LONG:
		default:
			tmpPropertyValue = aPropertyValue;
		}

		return tmpPropertyValue;
	}

	/**
	 * Gets the name of the Sharepoint server side property for the client side property
	 * @return The name.
	 * */
	public String getPropertyName()
	{
		return this.propertyName;
	}

	/**
	 * Gets the value of the property
	 * @return The value.
	 * */
	public Object getPropertyValue()
	{
		return this.propertyValue;
	}
	
	/**
	 * Returns whether this property was flagged as removed.
	 * @return whether this property was flagged as removed.
	 */
	public boolean isRemoved()
	{
		return this.isRemoved;
	}
	
	/**
	 * Sets whether this property was flagged as removed.
	 */
	public void setRemoved(final boolean removed)
	{
		this.isRemoved = removed;
	}

	/**
	 * Gets the access level of the property
	 * @return the PropertyAccessLevel
	 * */
	public PropertyAccessLevel getPropertyAccessLevel()
	{
		return this.propertyAccessLevel;
	}

	/**
	 * Gets the type of the property
	 * @return type
	 * */
	public PropertyDataType getPropertyType()
	{
		return this.propertyType;
	}

	/**
	 * Returns a String representation of the meta data.
	 * 
	 * @return MetaData as String.
	 */
	public String buildMetaDataString()
	{
		final StringBuilder metaStrBuffer = new StringBuilder();

		metaStrBuffer.append(propertyName);

		metaStrBuffer.append(";");
		metaStrBuffer.append(typeEnumToStringMap.get(propertyType));
		metaStrBuffer.append(accessEnumToStringMap.get(propertyAccessLevel));
		metaStrBuffer.append("|");

		String localPropertyValue = getPropertyValueString();

		if (localPropertyValue != null && isStringPropertyType())
		{
			// replace backslashes with forward slashes; other special characters are kept
			localPropertyValue = localPropertyValue.replace('\\', '/');
		}
		
		if (localPropertyValue != null)
		{
			metaStrBuffer.append(localPropertyValue);
		}

		return metaStrBuffer.toString();
	}

	/**
	 * @return whether the property holds a string type value
	 */
	private boolean isStringPropertyType()
	{
		return propertyType == PropertyDataType.STRING || propertyType == PropertyDataType.ESTRING || propertyType == PropertyDataType.STRINGVECTOR;
	}

	/**
	 * Parses a date string in the <b><i>"d MMM yyyy HH:mm:ss Z"</i></b> pattern.
	 * 
	 * @param aDate
	 *            The string representation of the date.
	 * 
	 * @return the java.util.Calendar instance for the date, or null if the string can't be parsed.
	 */
	public Calendar formatDate(final String aDate)
	{
		try
		{
			final Date date = getDateFormat().parse(aDate);

			final Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			return cal;

		}
		catch (ParseException pex)
		{
			// invalid or malformed date
		}

		return null;
	}
	
	/**
	 * Gets the underlying SimpleDateFormat object
	 * @return the underlying SimpleDateFormat object
	 */
	private DateFormat getDateFormat()
	{
		if (m_DateFormat == null)
		{
			m_DateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		}
		return m_DateFormat;
	}
}
