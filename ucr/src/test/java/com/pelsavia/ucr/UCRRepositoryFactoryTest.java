/*
 * Checks that UCRRepositoryFactory makes a session for every RepositoryType and the expected
 * implementation class for four of them, and how RepositoryType.fromAdapter maps adapter names.
 */
package com.pelsavia.ucr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavia.ucr.cmis.CmisContentRepositoryImpl;
import com.pelsavia.ucr.objectstore.ObjectStoreRepositoryImpl;
import com.pelsavia.ucr.securefiles.SecureFilesRepositoryImpl;
import com.pelsavia.ucr.sharepoint.SharepointContentRepositoryImpl;

import org.junit.Test;

public class UCRRepositoryFactoryTest {

  @Test
  public void createsSessionAndRepositoryOfEachType() throws Exception {
    UCRRepositoryFactory factory = new UCRRepositoryFactory();
    // Every enum value must yield a session, while createRepository is checked only for the four
    // types below.
    for (RepositoryType type : RepositoryType.values()) {
      assertNotNull(factory.createSession(type));
    }
    assertTrue(factory.createRepository(RepositoryType.CMIS) instanceof CmisContentRepositoryImpl);
    assertTrue(factory.createRepository(RepositoryType.ORACLEDATABASE) instanceof SecureFilesRepositoryImpl);
    assertTrue(factory.createRepository(RepositoryType.SHAREPOINT) instanceof SharepointContentRepositoryImpl);
    assertTrue(factory.createRepository(RepositoryType.OBJECTSTORE) instanceof ObjectStoreRepositoryImpl);
  }

  @Test(expected = NullPointerException.class)
  public void unknownKeyIsRefused() throws Exception {
    // fromAdapter returns null for an unknown name, and createRepository on null throws
    // NullPointerException.
    new UCRRepositoryFactory().createRepository(RepositoryType.fromAdapter("UCRUnknown"));
  }

  @Test
  public void fromAdapterMatchesEveryAdapterNameExactly() {
    // Two different adapter names map to ORACLE; matching is exact, so the lowercase ucrcmis maps
    // to nothing, and null gives null.
    assertEquals(RepositoryType.ORACLE, RepositoryType.fromAdapter("UCROracle"));
    assertEquals(RepositoryType.ORACLE, RepositoryType.fromAdapter("UCROracleWCCC"));
    assertEquals(RepositoryType.OBJECTSTORE, RepositoryType.fromAdapter("objectstore"));
    assertNull(RepositoryType.fromAdapter("ucrcmis"));
    assertNull(RepositoryType.fromAdapter(null));
  }
}
