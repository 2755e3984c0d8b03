/*
 * Turns a RepositoryConfigParameter into a parsed Jackrabbit RepositoryConfig through one entry
 * point, buildConfig. It first gets XML text, either read from a class path resource or assembled
 * by buildXml from small string helpers that each return one element. It can then pass that text
 * through an XSLT style sheet, and finally parses it with the repository home as base. Only values
 * taken from the parameter pass through escape; the fixed markup and ${...} placeholders are left
 * for Jackrabbit to resolve. Every failure reaches the caller as a
 * UniversalContentRepositoryException.
 */
package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UniversalContentRepositoryException;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.jackrabbit.core.config.ConfigurationException;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.xml.sax.InputSource;

/**
 * Builds the Jackrabbit repository configuration. Without a database URL the repository keeps
 * everything under its home: local file systems and Derby persistence. With an Oracle or SQL
 * Server URL, the file systems, persistence managers and the cluster journal are the Prm* classes
 * of this package, which decode the credentials they are given. A template (jackrabbit_config.xml)
 * replaces the built configuration, and a style sheet (jackrabbit_config.xsl) transforms it, with
 * every parameter field passed as a style sheet parameter of the same name; both are class path
 * resources.
 */
class RepositoryConfigBuilder
{
	/**
	 * An empty cfgxmlurl or cfgxslurl counts as absent, the same as null. A ConfigurationException
	 * from parsing is reported as an invalid configuration. Anything else is wrapped again under
	 * the "Unable to build" message, including the exception that resource throws for a missing
	 * file.
	 */
	RepositoryConfig buildConfig(RepositoryConfigParameter param) throws UniversalContentRepositoryException
	{
		try
		{
			String xml = (param.cfgxmlurl != null && !param.cfgxmlurl.isEmpty())
					? resource(param.cfgxmlurl) : buildXml(param);
			if (param.cfgxslurl != null && !param.cfgxslurl.isEmpty())
			{
				Transformer transformer = TransformerFactory.newInstance().newTransformer(
						new StreamSource(new StringReader(resource(param.cfgxslurl))));
				// Field.get works without setAccessible only because the parameter fields are
				// package-private and this class shares their package; a private field would throw
				// IllegalAccessException here. String.valueOf turns a null field into the text
				// null, a boolean into true or false and maxNumConnections into its decimal
				// digits.
				for (Field field : RepositoryConfigParameter.class.getDeclaredFields())
				{
					transformer.setParameter(field.getName(), String.valueOf(field.get(param)));
				}
				StringWriter transformed = new StringWriter();
				transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(transformed));
				xml = transformed.toString();
			}
			// The home path becomes the value of ${rep.home} while parsing, so generated paths
			// such as ${rep.home}/workspaces land under it.
			return RepositoryConfig.create(new InputSource(new StringReader(xml)), param.repoHomePath);
		}
		catch (ConfigurationException e)
		{
			throw new UniversalContentRepositoryException("Invalid repository configuration: " + e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new UniversalContentRepositoryException("Unable to build the repository configuration: " + e.getMessage(), e);
		}
	}

	/**
	 * Class.getResourceAsStream resolves the name relative to this package unless it starts with a
	 * slash; the text is decoded as UTF-8 and try-with-resources closes the stream.
	 */
	private String resource(String name) throws Exception
	{
		try (InputStream in = getClass().getResourceAsStream(name))
		{
			if (in == null)
			{
				throw new UniversalContentRepositoryException("Unable to read repository configuration resource " + name);
			}
			return IOUtils.toString(in, "UTF-8");
		}
	}

	/**
	 * Which branch runs depends on useDbPersistence, not on whether dbUrl is set. The SQLException
	 * can only come from DatabaseURLParser, since the other helpers throw no checked exception.
	 */
	private String buildXml(RepositoryConfigParameter param) throws SQLException
	{
		// Shared by both branches; the indexingConfiguration param is added only for a non-empty
		// searchConfigPath.
		String search = "<SearchIndex class=\"org.apache.jackrabbit.core.query.lucene.SearchIndex\">"
				+ param("path", "${wsp.home}/index")
				+ (param.searchConfigPath == null || param.searchConfigPath.isEmpty()
						? "" : param("indexingConfiguration", param.searchConfigPath))
				+ "</SearchIndex>";
		StringBuilder xml = new StringBuilder("<!DOCTYPE Repository PUBLIC \"-//The Apache Software Foundation//DTD Jackrabbit 1.6//EN\""
				+ " \"http://jackrabbit.apache.org/dtd/repository-1.6.dtd\"><Repository>");
		if (!param.useDbPersistence)
		{
			xml.append(localFileSystem("${rep.home}/repository"))
				.append(security())
				.append("<Workspaces rootPath=\"${rep.home}/workspaces\" defaultWorkspace=\"").append(escape(param.workspaceName)).append("\"/>")
				.append("<Workspace name=\"${wsp.name}\">").append(localFileSystem("${wsp.home}"))
				.append(derby("${wsp.home}/db", "${wsp.name}_")).append(search).append("</Workspace>")
				.append("<Versioning rootPath=\"${rep.home}/version\">").append(localFileSystem("${rep.home}/version"))
				.append(derby("${rep.home}/version/db", "version_")).append("</Versioning>");
		}
		else
		{
			DatabaseURLParser database = new DatabaseURLParser(param.dbUrl);
			String vendor = database.isOracle() ? "Oracle" : "MSSql";
			String connection = param("url", param.dbUrl) + param("user", param.dbUser) + param("password", param.dbPassword)
					+ param("driver", database.getDriverName());
			// Each store gets its own table prefix so all can share one schema. For a workspace
			// named default, the file system uses default_fs_ and the persistence manager
			// default_, beside repository_, version_fs_, version_ and journal_. A null dbId gives
			// an empty cluster id.
			xml.append(database("FileSystem", vendor + "FileSystem", connection, "repository_"))
				.append(security())
				.append("<Workspaces rootPath=\"${rep.home}/workspaces\" defaultWorkspace=\"").append(escape(param.workspaceName)).append("\"/>")
				.append("<Workspace name=\"${wsp.name}\">")
				.append(database("FileSystem", vendor + "FileSystem", connection, "${wsp.name}_fs_"))
				.append(database("PersistenceManager", vendor + "PersistenceManager", connection, "${wsp.name}_"))
				.append(search).append("</Workspace>")
				.append("<Versioning rootPath=\"${rep.home}/version\">")
				.append(database("FileSystem", vendor + "FileSystem", connection, "version_fs_"))
				.append(database("PersistenceManager", vendor + "PersistenceManager", connection, "version_"))
				.append("</Versioning>")
				.append("<Cluster id=\"").append(escape(param.dbId)).append("\">")
				.append(database("Journal", vendor + "DatabaseJournal", connection, "journal_"))
				.append("</Cluster>");
		}
		return xml.append("</Repository>").toString();
	}

	/** The security of the repository: the simple login module accepts the session's credentials. */
	private static String security()
	{
		return "<Security appName=\"Jackrabbit\">"
				+ "<SecurityManager class=\"org.apache.jackrabbit.core.security.simple.SimpleSecurityManager\" workspaceName=\"security\"/>"
				+ "<AccessManager class=\"org.apache.jackrabbit.core.security.simple.SimpleAccessManager\"/>"
				+ "<LoginModule class=\"org.apache.jackrabbit.core.security.simple.SimpleLoginModule\"/>"
				+ "</Security>";
	}

	private static String localFileSystem(String path)
	{
		return "<FileSystem class=\"org.apache.jackrabbit.core.fs.local.LocalFileSystem\">" + param("path", path) + "</FileSystem>";
	}

	private static String derby(String path, String prefix)
	{
		// For the path ${wsp.home}/db this gives jdbc:derby:${wsp.home}/db;create=true, so Derby
		// creates the database on first connection once Jackrabbit has replaced the placeholder.
		return "<PersistenceManager class=\"org.apache.jackrabbit.core.persistence.bundle.DerbyPersistenceManager\">"
				+ param("url", "jdbc:derby:" + path + ";create=true") + param("schemaObjectPrefix", prefix) + "</PersistenceManager>";
	}

	private static String database(String element, String prmClass, String connection, String prefix)
	{
		// The class name is derived from this class's package, so prmClass OracleFileSystem names
		// com.pelsavia.ucr.jcr.jackrabbit.PrmOracleFileSystem; moving this class to another
		// package changes every name it writes.
		return "<" + element + " class=\"" + RepositoryConfigBuilder.class.getPackage().getName() + ".Prm" + prmClass + "\">"
				+ connection + param("schemaObjectPrefix", prefix) + "</" + element + ">";
	}

	private static String param(String name, String value)
	{
		return "<param name=\"" + name + "\" value=\"" + escape(value) + "\"/>";
	}

	private static String escape(String value)
	{
		// A null value becomes empty, and XML 1.0 special characters are escaped, so a&b is
		// written as a&amp;b inside the attribute.
		return StringEscapeUtils.escapeXml10(value == null ? "" : value);
	}
}
