package com.pelsavia.ucr.jcr.jackrabbit;

import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRLogger;
import com.pelsavia.ucr.UCRSecurityManager;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.jcr.IOCloserUtils;
import com.pelsavia.ucr.jcr.JcrContentRepositoryImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeIterator;
import javax.jcr.nodetype.NodeTypeManager;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.apache.jackrabbit.core.nodetype.InvalidNodeTypeDefException;
import org.apache.jackrabbit.core.nodetype.NodeTypeManagerImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeRegistry;
import org.apache.jackrabbit.core.nodetype.compact.CompactNodeTypeDefReader;
import org.apache.jackrabbit.core.nodetype.compact.ParseException;
import org.apache.jackrabbit.spi.commons.namespace.NamespaceMapping;
import org.apache.jackrabbit.util.Text;

/**
 * Concrete implementation of JcrContentRepositoryImpl for Jackrabbit
 * 
 */
public class JackrabbitImpl extends JcrContentRepositoryImpl
{
	
	private  static final String DEFAULT_WS_NAME= "PRIMACR";
	private static final String DEFAULT_URL = "embedded://";
	
	/**
	 * Order matters: the repository home and the search config path must be set on configParam
	 * before buildConfig reads it, and node types are registered before the basic nodes are
	 * created. Any failure leaves m_initialized false and is rethrown as
	 * UniversalContentRepositoryException.
	 */
	@Override
	public void init(UCRSession ucrSession) throws UniversalContentRepositoryException {
		Session session = null;
		try {
			// Cleared first so that a failed or repeated call never leaves the instance marked as
			// initialized.
			m_initialized= false;
			//Gather parameters from the session
			RepositoryConfigParameter configParam = createConfigParam(ucrSession);
			File home = getRepoHome(configParam.inputRepoHome, configParam.dbId, configParam.useDbPersistence);
			configParam.repoHomePath = home.getPath();
			ensureRepositoryIsNotLocked(home);
			configureFullTextSearch(ucrSession, home, configParam);

			//Create repository configuration file
			RepositoryConfig config = new RepositoryConfigBuilder().buildConfig(configParam);

			//Instantiate and start the server
			m_repository = new TransientRepository(config);

			//Get long-lived session
			session = initialLogin(ucrSession);

			//Get custom node type file
			configureNodeTypeDefinitions(session);

			//Create basic node structure
			createBasicNodeStructure(session);

			m_initialized = true;
		} catch (Exception e) {
			m_initialized = false;
			String message = "Failed to initialize repository:  " + e.getMessage();
			UCRLogger.getLog().error(message, e);
			throw new UniversalContentRepositoryException(message, e);
		} finally {
			// The long-lived session stays logged in once the repository is up.
			if (session != null && !m_initialized) {
				session.logout();
			}
		}
	}
	
	@Override
	public UCRSecurityManager getSecurityManager() {
		return null;
	}
	@Override
	public void setSecurityManager(UCRSecurityManager securityManager) {
		
	}
	@Override
    public void cleanRecentDocuments(UCRSession ucSession, UCRFolder folder, int maxRecentDocumentsAllowed) throws UniversalContentRepositoryException {
    }
	/**
	 * Get long-lived session that will act as the "super user" for the duration of this instance of the repository.
	 *
	 * @param ucrSession from which to extract credentials
	 */
	private Session initialLogin(UCRSession ucrSession) throws RepositoryException {
		// A null login name becomes "", and a null or empty password becomes an empty char array,
		// so the credentials never hold null.
		String superUser = ucrSession.getLoginName();
		String superPass = ucrSession.getPassword();

		// Sanity-checks
		if (null == superUser) {
			superUser = "";
		}
		char[] passChars;

		if (null != superPass && superPass.length() > 0) {
			passChars = new char[superPass.length()];
			superPass.getChars(0, superPass.length(), passChars, 0);
		} else {
			passChars = "".toCharArray();
		}

		Session session = m_repository.login(new SimpleCredentials(superUser, passChars));
		// Registered with the session manager before returning, so it is recorded even if a later
		// init step fails.
		m_sessionManager.setLongLivedSession(session);
		return session;
	}
	
	/**
	 * conditional parameter setting for simple configuration file generation.
	 *
	 * @param ucrSession from which to extract configuration informational
	 * @return simple repository configuration file generation parameter provider
	 */
	private RepositoryConfigParameter createConfigParam(UCRSession ucrSession) throws UniversalContentRepositoryException {
		RepositoryConfigParameter configParam = new RepositoryConfigParameter();

		configParam.workspaceName = (String)ucrSession.getProperty("workspaceName");
		if (configParam.workspaceName == null || configParam.workspaceName.length() == 0)
			configParam.workspaceName = DEFAULT_WS_NAME;
		
		configParam.dbUrl = (String) ucrSession.getProperty("url");
		if (configParam.dbUrl != null && !DEFAULT_URL.equals(configParam.dbUrl) &&
				configParam.dbUrl.contains(DEFAULT_URL)) {
			//cut default url from long URL string
			configParam.dbUrl = configParam.dbUrl.replaceFirst(DEFAULT_URL, "");
		}

		//Persistence manager configuration
		configParam.dbUser = (String) ucrSession.getProperty("dbUserName");
		if (null == configParam.dbUser) {
			configParam.dbUser = "";
		}

		configParam.dbPassword = (String) ucrSession.getProperty("dbUserPassword");
		if (null == configParam.dbPassword) {
			configParam.dbPassword = "";
		}

		configParam.inputRepoHome = (String) ucrSession.getProperty("repositoryHome");
		// This is the only required property. A null or blank value stops initialization before
		// any directory is created.
		if (configParam.inputRepoHome == null || configParam.inputRepoHome.trim().length() == 0) {
			throw new UniversalContentRepositoryException("Repository Home was not specified.");
		}

		String temp = (String) ucrSession.getProperty("dbId");
		// A "dbId" property takes precedence over the session's own database id.
		configParam.dbId = (temp != null)? temp : ucrSession.getDbId();

		// Any value other than "true" (case-insensitive) turns pooling off. This matches
		// Boolean.parseBoolean.
		configParam.enableConnectionPooling = ucrSession.getProperty("enableConnectionPool") == null
				? false
				: Boolean.parseBoolean((String)ucrSession.getProperty("enableConnectionPool"));

		// Defaults to 25. A non-numeric value throws NumberFormatException, which init wraps.
		configParam.maxNumConnections = ucrSession.getProperty("maxNumConnections")== null
				? 25
				: Integer.parseInt((String)ucrSession.getProperty("maxNumConnections"));

		configParam.useDbPersistence = configParam.dbUrl != null && configParam.dbUrl.trim().length() > DEFAULT_URL.length();
							
		configParam.cfgxmlurl = (String)ucrSession.getProperty("jackrabbit_config.xml");
		configParam.cfgxslurl=(String)ucrSession.getProperty("jackrabbit_config.xsl");

		//Extract the property that determine whether we should check for the existence of a
		//child regardless of its type when deleting a folder or not.
		String deleteConfig = (String)ucrSession.getProperty("checkForChildOnDelete");
		// The inherited setting is changed only when the property is present and non-empty.
		if(deleteConfig!=null && !deleteConfig.isEmpty()) {
			configParam.checkForChildOnDelete = Boolean.parseBoolean(deleteConfig);
			setCheckForChildOnDelete(configParam.checkForChildOnDelete);
		}

		return configParam;
	}

	/**
	 * Prepare and return the appropriate repository home directory.
	 *
	 * @param repoHome
	 * 			The root path in which this database will exist.  e.g. the old jcr_databases
	 * @param dbId
	 * 			The db ID of the current database; needed for generating a subfolder of repoHome
	 * @param useDBPersistence
	 *				whether or not an external database is used for persistence
	 * @return a File object representing the repository home directory
	 */
	private File getRepoHome(String repoHome, String dbId, boolean useDBPersistence) {
		String dirName = null;

		File repoHomeFile = new File(repoHome);
		// Only an absolute root is created here. A relative root is resolved against the working
		// directory and is not created by this method.
		if (repoHomeFile.isAbsolute()) {
			repoHomeFile.mkdirs();
		}

		// Each persistence mode gets its own directory, so they never share one. For dbId "7",
		// database persistence uses "jcr_database_7_ref" and local persistence uses
		// "jcr_database_7".
		if (useDBPersistence) {
			dirName = "jcr_database_" + dbId + "_ref";
		}
		else {
			dirName = "jcr_database_" + dbId;
		}

		File home = new File(repoHome, dirName);

		return home;
	}

	/**
	 * Create all basic nodes in the inital node tree.
	 *
	 * @param session
	 *            long-lived session used as "superuser"
	 */
	private void createBasicNodeStructure(Session session) throws RepositoryException, UniversalContentRepositoryException
	{
		String homeNodeName = getSchema().getRoot();
		Node trueRoot = session.getRootNode();

		//Create home node, unless an earlier start made it.
		if (homeNodeName != null && trueRoot != null && !trueRoot.hasNode(homeNodeName)) {
			// mix:referenceable gives the node a UUID so other nodes can reference it.
			Node homeNode = trueRoot.addNode(homeNodeName);
			homeNode.addMixin("mix:referenceable");

			//Create Application root node
			String appNodeName = getSchema().getApplicationHome();
			// The application node is created only when the schema names one. Both nodes are
			// persisted by the single save below.
			if (homeNode != null && appNodeName != null) {
				Node appNode = homeNode.addNode(appNodeName);
				appNode.addMixin("mix:referenceable");
			}

			session.save();
		}
	}

	/**
	 * Helper method to create and populate the configuration file needed for the Lucene
	 * full-text indexing library.
	 *
	 * @param repoHome
	 * 			The top-level repository directory
	 */
	private void configureFullTextSearch(UCRSession ucrSession, File repoHome, RepositoryConfigParameter configParam) throws UniversalContentRepositoryException
	{
		String searchXmlUrl = (String)ucrSession.getProperty("jackrabbit_search_index_config.xml");
		if (searchXmlUrl != null && !searchXmlUrl.isEmpty()) {
			// Class.getResourceAsStream resolves a name without a leading "/" relative to this
			// class's package.
			InputStream inputStream = getClass().getResourceAsStream(searchXmlUrl);
			OutputStream outputStream = null;
			if (inputStream == null) {
				throw new UniversalContentRepositoryException("Unable to read JCR search configuration file: " + searchXmlUrl);
			}

			inputStream = new BufferedInputStream(inputStream);
			//Create directory for Lucene config file; make a config directory at the repository's parent directory level
			File configDirectory = new File(repoHome.getParentFile(), "config");
			configDirectory.mkdirs();
			File searchConfigFile = new File(configDirectory, "jackrabbit_search_index_config.xml");

			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(searchConfigFile));
				byte [] buffer = new byte[500];
				int count = inputStream.read(buffer, 0, buffer.length);
				// read returns -1 only at end of stream. A zero-length read writes nothing and the
				// loop continues.
				while(count >= 0) {
					outputStream.write(buffer, 0, count);
					count = inputStream.read(buffer, 0, buffer.length);
				}

				configParam.searchConfigPath = searchConfigFile.getPath();
				UCRLogger.getLog().info("JCR full text search is configured.");
			}
			catch (FileNotFoundException e) {
				throw new UniversalContentRepositoryException("Unable to create search configuration file: " + e.getMessage(), e);
			}
			catch(IOException e) {
				throw new UniversalContentRepositoryException("Unable to create search configuration file: " + e.getMessage(), e);
			}
			finally {
				IOCloserUtils.close(inputStream);
				IOCloserUtils.close(outputStream);
			}
		}
		else { 			
			// Set to an empty string rather than left null when no search config property is
			// given.
			configParam.searchConfigPath = ""; 
		}

	}

	/**
	 * Helper method to read, parse, and initialize the custom node types needed for the repository's JCR representation
	 *
	 * @param session
	 * 			The long-lived session that will act as the "super-user" for this instance of the repository
	 */
	@SuppressWarnings("deprecation")
	private void configureNodeTypeDefinitions(Session session) throws UniversalContentRepositoryException {
		Workspace ws = null;
		NamespaceRegistry nsr = null;

		// Register the namespace; a failure may only mean that it already exists
		try {
			ws = session.getWorkspace();
			nsr = ws.getNamespaceRegistry();
			nsr.registerNamespace("pr", "http://www.vendor.example/jcr/1.0/pr");
		}
		catch (RepositoryException e) {
			UCRLogger.getLog().info(
					"An exception occurred when attempting to register the namespace.  " +
							"This may not be indicative of a real error, as the namespace may already exist.  " + e.getMessage());
		}

		BufferedReader bufferedReader = null;
		try {
			assert(ws != null);
			NodeTypeManager nodeTypeMgr = ws.getNodeTypeManager();
			NodeTypeIterator mixinIter = nodeTypeMgr.getMixinNodeTypes();
			boolean foundResidual = false;
			// The types are reloaded from the .ntd resource if the residual mixin or either the
			// file or folder type is missing. getNodeType throws when a type is unknown, which
			// leaves foundFileAndFolder false.
			while (mixinIter.hasNext() && !foundResidual) {
				NodeType nodeType = mixinIter.nextNodeType();
				if (nodeType != null && "pr:residual".equals(nodeType.getName())) {
					foundResidual = true;
				}
			}
			boolean foundFileAndFolder = false;

			try {
				nodeTypeMgr.getNodeType("pr:ucrfile");
				nodeTypeMgr.getNodeType("pr:ucrfolder");
				foundFileAndFolder = true;
			}
			catch (Exception e) {
				//throw the exception away
			}

			if (!foundResidual || !foundFileAndFolder) {
				// Registration goes through Jackrabbit's NodeTypeRegistry. With any other manager
				// implementation, no types are registered here.
				if (nodeTypeMgr instanceof NodeTypeManagerImpl) { //Could be a problem if vendor were not to use extended manager
					UCRLogger.getLog().info("Registering node types...");

					bufferedReader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/com/pelsavia/ucr/jcr/ucr_nodetypes.ntd")));
					assert(bufferedReader != null);
					CompactNodeTypeDefReader nodeReader = new CompactNodeTypeDefReader(bufferedReader, "Vendor");

					//Add namespace info
					NamespaceMapping nsm = nodeReader.getNamespaceMapping();

					Map<String, String> prefixToURIMap = nsm.getPrefixToURIMapping();
					// Every prefix declared in the definitions file is registered first, so the
					// type definitions can resolve their names. Prefixes that already exist are
					// skipped silently.
					for (Map.Entry<String, String> entry : prefixToURIMap.entrySet()) {
						String prefix = entry.getKey();
						String uri = entry.getValue();
						try {
							nsr.registerNamespace(prefix, uri);
						} catch (NamespaceException eee) {
							//Client throws an exception when trying to register a namespace that already exists.
							//It is not a problem so we will catch that exception and do nothing.
						}
					}

					NodeTypeRegistry typeRegistry = ((NodeTypeManagerImpl)nodeTypeMgr).getNodeTypeRegistry();
					typeRegistry.registerNodeTypes(nodeReader.getNodeTypeDefs());
				}
			}
			UCRLogger.getLog().info("JCR custom nodetypes have been registered successfully.");
		} catch (ParseException e) {
			throw new UniversalContentRepositoryException(
					"An exception occurred when attempting to parse node type definitions file: " + e.getMessage(), e);
		} catch (InvalidNodeTypeDefException e) {
			throw new UniversalContentRepositoryException("Encountered an invalid node type definition: " + e.getMessage(), e);
		} catch (RepositoryException e) {
			throw new UniversalContentRepositoryException(
					"An exception occurred when attempting to configure node types: " + e.getMessage(), e);
		} finally {
			IOCloserUtils.close(bufferedReader);
		}

	}
	
	@Override
	protected String escapeIllegalJcrChars(String toBeEscaped) {
		String result = toBeEscaped;
		// A null input is returned as null instead of being passed to Text.
		if (toBeEscaped != null) {
			result = Text.escapeIllegalJcrChars(toBeEscaped);
		}
		return result;
	}

}
