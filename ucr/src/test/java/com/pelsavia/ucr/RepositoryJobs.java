/*
 * Shared helpers for back-end tests: subclasses supply repository() and session(), and each helper
 * calls them anew, so it always uses the objects the current test set up.
 */
package com.pelsavia.ucr;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The jobs the back-end tests share, run on the test's repository and session. */
public abstract class RepositoryJobs {

  protected abstract UniversalContentRepository repository();

  protected abstract UCRSession session();

  protected UCRFolder folder(String title, String parentUuid) throws Exception {
    UCRFolder newFolder = new UCRFolder();
    newFolder.setTitle(title);
    newFolder.setParentUuid(parentUuid);
    return repository().addFolder(session(), newFolder);
  }

  protected String read(String uuid, String version) throws Exception {
    // Reads through getData with a null audit type; a null version reads the latest.
    return new String(repository().getData(session(), uuid, version, null), StandardCharsets.UTF_8);
  }

  /** Checks the document out and in again with the text. */
  protected UCRDocument revise(UCRDocument document, String text) throws Exception {
    repository().checkout(session(), document, Calendar.getInstance());
    return repository().checkin(session(), document, "revised", text.getBytes(StandardCharsets.UTF_8), Calendar.getInstance());
  }

  /**
   * A set ignores order and merges equal titles, so comparisons don't depend on the order a
   * listing comes in.
   */
  protected static Set<String> titles(UCRContent[] contents) {
    Set<String> titles = new HashSet<>();
    for (UCRContent content : contents) {
      titles.add(content.getTitle());
    }
    return titles;
  }
}
