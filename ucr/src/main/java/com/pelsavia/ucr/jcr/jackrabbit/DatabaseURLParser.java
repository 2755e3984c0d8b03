/*
 * Parses a JDBC URL into a driver type, host, port, database name and thin/SSL flags. The
 * constructor tries five regular expressions in a fixed order: full Oracle descriptor, Oracle
 * thin, Oracle oci, SQL Server and mock. The first pattern that matches fills the fields and
 * returns, and a URL that matches none throws SQLException. The getters expose the parsed values,
 * and getDriverName maps the type to a driver class name.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseURLParser
{
	// Driver names
	private static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	private static final String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static final String MOCK_DRIVER = "com.mockrunner.mock.jdbc.MockDriver";

	// Full oracle url pattern
	private static final Pattern oldOraclePattern = Pattern.compile(
		"jdbc:oracle:((?:thin)|(?:oci)):.*" +
			"PROTOCOL\\s*=\\s*(.*)\\)" +
			"\\(HOST\\s*=\\s*(.*)\\)" +
			"\\(PORT\\s*=\\s*(\\d*).*" +
			"(?:(?:SID)|(?:SERVICE_NAME))\\s*=\\s*([\\w.]*).*\\)\\)\\)",
		Pattern.CASE_INSENSITIVE
	);

	// Oracle thin url pattern
	// match 1: host
	// match 2: port
	// match 3: name
	private static final Pattern thinOraclePattern = Pattern.compile(
		"jdbc:oracle:thin:@([^:]*):([^:]*):(.*)",
		Pattern.CASE_INSENSITIVE
	);

	// Oracle oci url pattern
	// match 1: name
	private static final Pattern ociOraclePattern = Pattern.compile(
		"jdbc:oracle:oci:@(.*)",
		Pattern.CASE_INSENSITIVE
	);

	// SQL Server url pattern
	// match 1: host
	// match 2: port
	// match 3: name
	// match 4 (optional): options
	private static final Pattern sqlServerPattern = Pattern.compile(
		"jdbc:sqlserver://([^:]*):([0-9]*);database=([^;]*)(?:;(.*))?",
		Pattern.CASE_INSENSITIVE
	);

	// Mock url pattern
	// match 1: host
	// match 2: port
	// match 3: name
	private static final Pattern mockPattern = Pattern.compile(
		"jdbc:mock://([^:]*):([0-9]*)/database=(.*)",
		Pattern.CASE_INSENSITIVE
	);

	// Possible driver types
	private static enum DriverType
	{
		ORACLE,
		SQLSERVER,
		MOCK
	}

	/**
	 * type is never null after construction, because the constructor either sets it or throws.
	 */
	private DriverType type;
	private boolean isThin;
	private boolean isSSL;
	private String server;
	private int port;
	private String name;

	public DatabaseURLParser(final String url) throws SQLException
	{
		// In the descriptor pattern, group 1 is thin or oci and group 2 is the PROTOCOL value.
		// Group 3 is the host, group 4 the port and group 5 the SID or SERVICE_NAME.
		Matcher m = oldOraclePattern.matcher(url);
		if (m.matches() && m.groupCount()==5)
		{
			// Oracle SSL or plain url
			type = DriverType.ORACLE;
			isThin = !"oci".equalsIgnoreCase(m.group(1));
			// A PROTOCOL of "tcps" marks SSL, compared without regard to case.
			isSSL = "tcps".equalsIgnoreCase(m.group(2));
			server = m.group(3);
			// The port groups in all patterns allow an empty string, and parseInt then throws
			// NumberFormatException, not SQLException.
			port = Integer.parseInt(m.group(4));
			name = m.group(5);
			return;
		}
		
		m = thinOraclePattern.matcher(url);
		if (m.matches() && m.groupCount() == 3)
		{
			// Oracle thin url
			type = DriverType.ORACLE;
			isThin = true;
			isSSL = false;
			server = m.group(1);
			port = Integer.parseInt(m.group(2));
			name = m.group(3);
			return;
		}
		
		// An oci URL carries only a name after "@", so the server is empty and the port is 0.
		m = ociOraclePattern.matcher(url);
		if (m.matches() && m.groupCount() == 1)
		{
			// Oracle oci url
			type = DriverType.ORACLE;
			isThin = false;
			isSSL = false;
			server = "";
			port = 0;
			name = m.group(1);
			return;
		}

		m = sqlServerPattern.matcher(url);
		if (m.matches() && m.groupCount() >= 3)
		{
			// SQL Server url
			type = DriverType.SQLSERVER;
			isThin = true;
			isSSL = false;
			server = m.group(1);
			port = Integer.parseInt(m.group(2));
			name = m.group(3);
			if (m.groupCount() == 4)
			{
				final String options = m.group(4);
				// Group 4 is null when the URL has no options. SSL needs the exact, case-sensitive
				// text "encrypt=true".
				isSSL = options != null && options.contains("encrypt=true");
			}
			return;
		}
		
		m = mockPattern.matcher(url);
		if (m.matches() && m.groupCount() == 3)
		{
			// Mock url
			type = DriverType.MOCK;
			isThin = false;
			isSSL = false;
			server = m.group(1);
			port = Integer.parseInt(m.group(2));
			name = m.group(3);
			return;
		}

		// Reached only when no pattern matches the whole URL.
		throw new SQLException("Unsupported url format: " + url);
	}

	public boolean isOracle()
	{
		return type == DriverType.ORACLE;
	}

	public boolean isThin()
	{
		return isThin;
	}

	public boolean isSSL()
	{
		return isSSL;
	}

	public String getServer()
	{
		return server;
	}

	public int getPort()
	{
		return port;
	}

	public String getName()
	{
		return name;
	}

	public String getDriverName()
	{
		switch(type)
		{
			case ORACLE:
				return ORACLE_DRIVER;
			case SQLSERVER:
				return SQLSERVER_DRIVER;
			case MOCK:
				return MOCK_DRIVER;
		}
		throw new IllegalStateException("Unable to determine driver name for type: " + type);
	}
}
