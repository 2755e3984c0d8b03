/*
 * Holds the setting keys and fixed values for an adapter (its config XML, name and "scs" type),
 * for the server connection (standalone mode, host, port, socket type, admin user, single-user
 * flag), and the SecurityGroup, SecurityAccount, DocumentType and Prefix names. It extends
 * UCRConstants, so one class exposes both sets.
 */
package com.pelsavia.ucr.oracle;

import com.pelsavia.ucr.UCRConstants;

public class OracleConstants extends UCRConstants {

	public static final String ORCL_ADAPTER_CONFIG_XML = "adapterConfigXml";
	public static final String ORCL_ADAPTER_NAME = "adapterName";
	public static final String ORCL_ADAPTER_TYPE_SCS = "scs";

	public static final String ORCL_SERVER = "server";
	public static final String ORCL_STAND_ALONE = "standalone";
	public static final String ORCL_HOST = "host";
	public static final String ORCL_PORT = "port";
	public static final String ORCL_TYPE = "type";
	public static final String ORCL_TYPE_SOCKET = "socket";
	public static final String ORCL_ADMIN_USER = "adminUser";
	public static final String ORCL_IS_SINGLE_USER_MODE = "isSingleUserMode";

	public static final String ORCL_SECURITY_GROUP = "SecurityGroup";
	public static final String ORCL_SECURITY_ACCOUNT = "SecurityAccount";

	public static final String ORCL_DOCUMENT_TYPE = "DocumentType";

	public static final String ORCL_PREFIX = "Prefix";
}
