package com.pelsavia.ucr.jcr.jackrabbit;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.junit.Test;

/** The configuration JackrabbitImpl starts with: the database URL picks the Prm* classes, which decode their credentials. */
public class RepositoryConfigBuilderTest {

  private RepositoryConfig build(String dbUrl) throws Exception {
    RepositoryConfigParameter param = new RepositoryConfigParameter();
    param.workspaceName = "default";
    param.dbUrl = dbUrl;
    param.dbId = "7";
    param.useDbPersistence = true;
    param.repoHomePath = Files.createTempDirectory("config").toString();
    return new RepositoryConfigBuilder().buildConfig(param);
  }

  private static String simpleName(String className) throws Exception {
    return Class.forName(className).getSimpleName();
  }

  @Test
  public void picksTheClassesOfTheDatabase() throws Exception {
    RepositoryConfig oracle = build("jdbc:oracle:thin:@dbhost:1521:orcl");
    assertEquals("PrmOraclePersistenceManager", simpleName(oracle.getVersioningConfig().getPersistenceManagerConfig().getClassName()));
    assertEquals("PrmOracleDatabaseJournal", simpleName(oracle.getClusterConfig().getJournalConfig().getClassName()));
    assertEquals("7", oracle.getClusterConfig().getId());

    RepositoryConfig sqlServer = build("jdbc:sqlserver://dbhost:1433;database=ucr");
    assertEquals("PrmMSSqlPersistenceManager", simpleName(sqlServer.getVersioningConfig().getPersistenceManagerConfig().getClassName()));
    assertEquals("PrmMSSqlDatabaseJournal", simpleName(sqlServer.getClusterConfig().getJournalConfig().getClassName()));
  }

  @Test
  public void decodesTheCredentialsItIsGiven() throws Exception {
    String encoded = PasswordCodec.encrypt("scott");
    assertEquals("scott", PasswordCodec.decrypt(encoded));
    PrmOraclePersistenceManager persistenceManager = new PrmOraclePersistenceManager();
    persistenceManager.setUser(encoded);
    persistenceManager.setPassword(PasswordCodec.encrypt("tiger"));
    assertEquals("scott", persistenceManager.getUser());
    assertEquals("tiger", persistenceManager.getPassword());
  }
}
