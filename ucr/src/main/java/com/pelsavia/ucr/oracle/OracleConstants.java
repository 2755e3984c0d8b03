/*
 * Gathers the string keys used to read connection and placement settings as public static final
 * constants with no state or methods: host, port, connection type, admin user, security group and
 * account, document type, prefix, SSL keystore and socket timeout. Callers reach these and the
 * inherited UCRConstants members through one class name.
 */
package com.pelsavia.ucr.oracle;

import com.pelsavia.ucr.UCRConstants;

/**
 * Defines the Oracle UCM names space and properties names.
 * This class also extends the UCR namespace, so constants from the generic
 * UCR namespace are available as well.
 */
public class OracleConstants extends UCRConstants
{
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

   /**
    * The keys mix lower camel case ("host") with capitalized forms ("SecurityGroup"). Lookups by
    * String are case sensitive, so each key must match its stored spelling exactly.
    */
   public static final String ORCL_SECURITY_GROUP = "SecurityGroup";

   public static final String ORCL_SECURITY_ACCOUNT = "SecurityAccount";

   public static final String ORCL_DOCUMENT_TYPE = "DocumentType";
   
   public static final String ORCL_PREFIX = "Prefix";
   
   public static final String ORCL_USE_SSL = "SSL";
   
   public static final String ORCL_KEYSTORE_PATH = "KeystorePath";
   
   public static final String ORCL_KEYSTORE_PASSWORD = "KeystorePaswsword";
   
   public static final String ORCL_ALIAS_PASSWORD = "AliasPassword";
   
   public static final String ORCL_SOCKET_TIMEOUT = "SocketTimeout";
}
