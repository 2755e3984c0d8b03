/*
 * Reads the file named by the second argument into memory, builds a session, schema and repository
 * for the back end named by the first, then runs a fixed series of repository jobs on that file
 * through job(). The switch prepares whatever each back end needs before the common steps: set the
 * schema, call init where the repository isn't ready yet, then log in. Each job's result feeds the
 * later ones: the new folder parents the document and sub-folder, and the document is checked out,
 * searched, referenced, moved and deleted. Cleanup deletes children before their parents, then
 * logs out and destroys the repository before exiting.
 */
package com.pelsavia.ucr.example;

import com.pelsavia.ucr.CRMimeTypes;
import com.pelsavia.ucr.RepositoryType;
import com.pelsavia.ucr.TestSchema;
import com.pelsavia.ucr.UCRByteArrayStreamProcessor;
import com.pelsavia.ucr.UCRContent;
import com.pelsavia.ucr.UCRDocument;
import com.pelsavia.ucr.UCRFeatureNotSupportedException;
import com.pelsavia.ucr.UCRFolder;
import com.pelsavia.ucr.UCRReference;
import com.pelsavia.ucr.UCRRepositoryFactory;
import com.pelsavia.ucr.UCRSearchCriteria;
import com.pelsavia.ucr.UCRSession;
import com.pelsavia.ucr.UCRVersion;
import com.pelsavia.ucr.UniversalContentRepository;
import com.pelsavia.ucr.UniversalContentRepositoryException;
import com.pelsavia.ucr.oracle.OracleContentRepositoryImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;

import stubs.cmis.InMemoryCmisServer;
import stubs.dao.InMemoryCRSecureDAO;
import stubs.sharepoint.SharepointServer;

/**
 * Runs the common jobs of one back end on a file: example/run BACKEND FILE.
 */
public class UCRExample {

  public static void main(String[] args) throws Exception {
    // Exit status 2 marks a usage error, apart from status 1 when the first folder can't be made.
    if (args.length != 2) {
      System.err.println("usage: example/run ORACLEDATABASE|OBJECTSTORE|CMIS|ORACLE|ORACLE_CIS|SHAREPOINT|JACKRABBIT FILE");
      System.exit(2);
    }
    File file = new File(args[1]);
    // The whole file is held as one array and reused for the upload, the comparison and the
    // check-in; each of those wraps it in a new ByteArrayInputStream because a stream can be read
    // only once.
    byte[] data = Files.readAllBytes(file.toPath());

    // ORACLE_CIS: the Oracle content server through CIS, a back end no factory creates
    boolean cis = args[0].equals("ORACLE_CIS");
    // ORACLE_CIS maps to ORACLE so the switch takes the Oracle branch; any other name must match a
    // constant exactly, or Enum.valueOf throws IllegalArgumentException before anything is
    // connected.
    RepositoryType type = cis ? RepositoryType.ORACLE : RepositoryType.valueOf(args[0]);
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    UCRSession session = factory.createSession(type);
    session.setUserId("example");
    session.setUserName("example");
    session.setLoginName("example");

    // the caller's schema: contents without a parent go to the /ucr folder
    TestSchema schema = new TestSchema("/ucr");
    // Each switch branch assigns this once or throws, which keeps it effectively final; the job
    // lambdas capture it, so a second assignment would stop them compiling.
    UniversalContentRepository repository;
    switch (type) {
      case ORACLEDATABASE:
      case OBJECTSTORE:
        // The DAO is set right after creation and before init at the end of the switch.
        repository = factory.createRepository(type);
        // the host application hands its DAO in; here the in-memory stand-in
        repository.setDAO(new InMemoryCRSecureDAO());
        break;
      case CMIS:
        // the host: the OpenCMIS InMemory server
        InMemoryCmisServer cmisServer = new InMemoryCmisServer().start();
        session.setPassword("example");
        session.setProperty("WebServiceURL", cmisServer.getWebServiceUrl());
        session.setProperty("RepositoryName", InMemoryCmisServer.REPOSITORY_NAME);
        session.setProperty("DocumentHome", "/ucr");
        session.setProperty("isSingleUserMode", "true");
        repository = factory.createRepository(type);
        break;
      case ORACLE:
        // the host: the in-memory content server behind the RIDC stand-in, where the
        // administrator has made the application's root folder
        IdcClient client = new IdcClientManager().createClient("idc://127.0.0.1:4444");
        client.initialize();
        DataBinder binder = client.createBinder();
        binder.putLocal("IdcService", "FLD_CREATE_FOLDER");
        binder.putLocal("fParentGUID", "FLD_ROOT");
        binder.putLocal("fFolderName", "ucr");
        client.sendRequest(new IdcContext("sysadmin"), binder);
        session.setProperty("host", "127.0.0.1");
        session.setProperty("port", "4444");
        session.setProperty("SecurityGroup", "Public");
        session.setProperty("DocumentType", "Document");
        session.setProperty("Prefix", "Prm");
        session.setProperty("adminUser", "sysadmin");
        if (cis) {
          session.setProperty("adapterConfigXml", "adapterconfig.xml");
          session.setProperty("adapterName", "ucr");
          // the schema root is a folder path ending with a separator
          schema.setRoot("/ucr/");
          repository = new OracleContentRepositoryImpl();
          // This break leaves the switch, so ORACLE_CIS never reaches the factory call below.
          break;
        }
        // created already initialized and connected
        repository = factory.createRepository(type);
        break;
      case SHAREPOINT:
        // the host: the WS_FPRPC stand-in
        SharepointServer sharepointServer = new SharepointServer().start();
        session.setPassword("example");
        session.setProperty("URL", sharepointServer.getLibraryUrl());
        session.setProperty("REPOSITORY_ROOT_URL", sharepointServer.getLibraryUrl());
        session.setProperty("WSURL", sharepointServer.getWebServiceUrl());
        session.setProperty("domain", "example");
        // the application's home holds the folders the schema places
        schema = new TestSchema("ucr", "ucr");
        repository = factory.createRepository(type);
        break;
      case JACKRABBIT:
        // an embedded Jackrabbit repository with Derby in a new folder
        session.setPassword("example");
        // A fresh temporary directory on each run keeps repository content from earlier runs out
        // of this one.
        session.setProperty("repositoryHome", Files.createTempDirectory("jackrabbit").toString());
        // JCR paths are relative to the root node
        schema.setRoot("ucr");
        repository = factory.createRepository(type);
        break;
      default:
        throw new IllegalArgumentException("The example does not run " + type + " yet");
    }
    repository.setSchema(schema);
    // Plain ORACLE is skipped because the factory returns it ready; ORACLE_CIS is built with new
    // and still needs init.
    if (type != RepositoryType.ORACLE || cis) {
      repository.init(session);
    }
    repository.login(session);
    System.out.println("connected to " + args[0] + ", available: " + repository.isAvailable());
    // If this job fails, root is null and the new folder at the next step gets a null parent on
    // every back end.
    String root = job("repository root", () -> repository.getRepositoryRoot(session));

    UCRFolder newFolder = new UCRFolder();
    // The time stamp gives each run its own folder title, so a folder left behind by an earlier
    // run doesn't clash with it.
    newFolder.setTitle("ucr-example-" + System.currentTimeMillis());
    // SharePoint and JCR put a folder without a parent into the schema's folder
    newFolder.setParentUuid(type == RepositoryType.SHAREPOINT || type == RepositoryType.JACKRABBIT ? null : root);
    UCRFolder folder = job("add a folder", () -> repository.addFolder(session, newFolder));
    // Every later step dereferences folder, so the run stops here rather than fail on the first of
    // them.
    if (folder == null) {
      System.exit(1);
    }

    UCRDocument newDocument = new UCRDocument();
    newDocument.setTitle(file.getName());
    newDocument.setFileName(file.getName());
    newDocument.setMimeType(CRMimeTypes.getInstance().getDefaultMimeType(file.getName()));
    newDocument.setAuthor(session.getUserName());
    newDocument.setParentUuid(folder.getUuid());
    // The upload needs the byte count up front as well as the stream, and it is given the current
    // time.
    UCRDocument document = job("upload " + file, () -> repository.addDocument(session, newDocument, data.length,
        new ByteArrayInputStream(data), Calendar.getInstance()));

    job("list the folder", () -> Arrays.asList(repository.getFolderChildren(session, folder)));
    job("download and compare", () -> {
      UCRByteArrayStreamProcessor processor = new UCRByteArrayStreamProcessor();
      repository.processStreamData(session, document.getUuid(), null, processor, null);
      // Arrays.equals checks length and every byte, so true means the download matches the file
      // exactly.
      return processor.getData().length + " bytes, same as the file: " + Arrays.equals(data, processor.getData());
    });
    // Checking out and undoing leaves the document checked in, so the separate check-out below
    // starts from the same state.
    job("check out and undo it", () -> {
      repository.checkout(session, document, Calendar.getInstance());
      return repository.undoCheckout(session, document.getUuid());
    });
    UCRDocument checkedOut = job("check out", () -> repository.checkout(session, document, Calendar.getInstance()));
    // The copy returned by check-out is preferred; if check-out isn't offered or fails, the
    // original document is checked in instead.
    job("check in a new revision", () -> repository.checkin(session, checkedOut != null ? checkedOut : document,
        "a new revision", data.length, new ByteArrayInputStream(data), Calendar.getInstance()));
    job("list versions", () -> {
      List<UCRVersion> versions = repository.getVersions(session, document.getUuid());
      return versions.size() + " versions " + versions;
    });
    job("version history", () -> Arrays.asList(repository.getVersionHistory(session, document.getUuid())));
    job("audit history", () -> repository.getAuditHistory(session, document.getUuid(), 10).getEntries().size() + " entries");
    job("search by title", () -> {
      UCRSearchCriteria criteria = new UCRSearchCriteria();
      criteria.setTitle(file.getName());
      UCRContent[] found = repository.search(session, folder, criteria);
      return found.length + " found " + Arrays.asList(found);
    });
    job("rename the document", () -> {
      // The title is changed on the local object, which is then sent whole through update.
      document.setTitle("renamed-" + file.getName());
      return repository.update(session, document);
    });
    UCRFolder newSubFolder = new UCRFolder();
    newSubFolder.setTitle("sub-folder");
    newSubFolder.setParentUuid(folder.getUuid());
    UCRFolder subFolder = job("add a sub-folder", () -> repository.addFolder(session, newSubFolder));
    UCRFolder documentsRoot = new UCRFolder();
    // Only the uuid is set: the folder's parent, which is the repository root here unless the back
    // end placed the folder itself.
    documentsRoot.setUuid(folder.getParentUuid());
    // JCR keeps references on the documents root the folder was made in
    UCRFolder referenceFolder = type == RepositoryType.JACKRABBIT ? documentsRoot : subFolder;
    UCRReference reference = new UCRReference();
    reference.setContentUuid(document.getUuid());
    reference.setParentUuid(referenceFolder.getUuid());
    // CMIS files the document itself in the folder, so its uuid stands for the reference
    reference.setUuid(type == RepositoryType.CMIS ? document.getUuid() : null);
    if (repository.isReferenceSupported()) {
      job("add a reference", () -> {
        repository.addReference(session, reference);
        UCRContent[] children = repository.getFolderChildren(session, referenceFolder);
        // If several references are listed, the last one wins, and its id is what the delete job
        // removes.
        for (UCRContent child : children) {
          if (child.isReference()) {
            reference.setUuid(child.getReferenceId());
          }
        }
        return Arrays.asList(children);
      });
      job("delete the reference", () -> {
        repository.delete(session, reference);
        return Arrays.asList(repository.getFolderChildren(session, referenceFolder));
      });
    }
    // the recent documents' folder as the back ends resolve it: one the schema places; CIS takes its uuid
    UCRFolder recent = new UCRFolder();
    if (cis) {
      // Only CIS resolves the folder uuid here; on the others the folder stays empty for the back
      // end to resolve through the schema.
      recent.setUuid(repository.getRoot(session, recent));
    }
    job("recent documents", () -> {
      repository.addRecentDocuments(session, recent, Collections.singletonList(document.getUuid()));
      return Arrays.asList(repository.getRecentDocuments(session, recent));
    });
    job("move the document into the sub-folder", () -> {
      // The move target is set on the local document before calling move; the reference was
      // deleted first, so only the document itself moves.
      document.setParentUuid(subFolder.getUuid());
      return repository.move(session, document);
    });
    // The deletes go from document to sub-folder to folder, so each folder is already empty when
    // it is removed.
    job("delete the document", () -> {
      repository.delete(session, document);
      return "deleted";
    });
    job("delete the sub-folder", () -> {
      repository.delete(session, subFolder);
      return "deleted";
    });
    job("delete the folder", () -> {
      repository.delete(session, folder);
      return "deleted";
    });
    repository.logout(session);
    repository.destroy(session);
    // Exit status 0 ends the JVM, including any servers the switch started.
    System.exit(0);
  }

  /** Runs one job and prints its result; a job the back end doesn't offer prints why. */
  private static <T> T job(String name, Callable<T> job) throws Exception {
    try {
      // Only the exception types caught below are absorbed; any other exception, a
      // NullPointerException included, escapes through main and ends the run.
      T result = job.call();
      System.out.println(name + ": " + result);
      return result;
    } catch (UnsupportedOperationException | UCRFeatureNotSupportedException e) {
      System.out.println(name + ": not offered by this back end (" + e.getMessage() + ")");
      // Null signals a skipped job, so callers that keep a result must allow for it.
      return null;
    } catch (UniversalContentRepositoryException e) {
      System.out.println(name + ": failed: " + e.getMessage());
      return null;
    }
  }
}
