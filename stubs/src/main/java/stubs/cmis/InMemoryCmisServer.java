/*
 * Launcher of the CMIS host: the real OpenCMIS InMemory server (chemistry-opencmis-server-inmemory
 * 1.1.0) with its WebServices binding, on Jetty 9.4 at 127.0.0.1 and a free port.
 */
package stubs.cmis;

import java.net.InetSocketAddress;

import org.apache.chemistry.opencmis.server.impl.CmisRepositoryContextListener;
import org.apache.chemistry.opencmis.server.impl.webservices.CmisWebServicesServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

public class InMemoryCmisServer {

  /** The name the InMemory server gives its repository; the session's RepositoryName. */
  public static final String REPOSITORY_NAME = "Apache Chemistry OpenCMIS InMemory Repository";

  private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

  public InMemoryCmisServer start() throws Exception {
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    context.setContextPath("/inmemory");
    // the WSDL and XSD templates the WebServices servlet reads, unpacked from the bindings war
    context.setBaseResource(Resource.newClassPathResource("/stubs/cmis/webapp"));
    context.setInitParameter("org.apache.chemistry.opencmis.REPOSITORY_CONFIG_FILE", "/stubs/cmis/repository.properties");
    context.addEventListener(new CmisRepositoryContextListener());
    ServletHolder webServices = new ServletHolder("cmisws10", CmisWebServicesServlet.class);
    webServices.setInitParameter("cmisVersion", "1.0");
    context.addServlet(webServices, "/services/*");
    server.setHandler(context);
    server.start();
    return this;
  }

  /** The session's WebServiceURL. */
  public String getWebServiceUrl() {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    return "http://127.0.0.1:" + port + "/inmemory/services/cmis?wsdl";
  }

  public void stop() throws Exception {
    server.stop();
  }

  public static void main(String[] args) throws Exception {
    System.out.println("CMIS WebServiceURL " + new InMemoryCmisServer().start().getWebServiceUrl());
  }
}
