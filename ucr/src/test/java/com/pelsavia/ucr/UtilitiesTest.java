/*
 * Pins the results of CRMimeTypes and UCRUtil.scrubTitle for sample inputs.
 */
package com.pelsavia.ucr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilitiesTest {

  @Test
  public void mimeTypeComesFromTheLastExtensionIgnoringCase() {
    CRMimeTypes types = CRMimeTypes.getInstance();
    // Plan.PDF shows case is ignored and backup.tar.gz that only gz counts; README has no
    // extension and a.unknown no known one, so both fall back to application/octet-stream.
    assertEquals("application/pdf", types.getDefaultMimeType("Plan.PDF"));
    assertEquals("application/x-gzip", types.getDefaultMimeType("backup.tar.gz"));
    assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", types.getDefaultMimeType("a.docx"));
    assertEquals("application/octet-stream", types.getDefaultMimeType("README"));
    assertEquals("application/octet-stream", types.getDefaultMimeType("a.unknown"));
  }

  @Test
  public void scrubTitleReplacesReservedCharactersAndTrims() {
    assertEquals("a.b", UCRUtil.scrubTitle("/a/b/"));
    assertEquals("a b", UCRUtil.scrubTitle("a//b"));
    // The < becomes a space next to the existing one, giving two spaces between plan and draft,
    // and the trailing dots and spaces are trimmed.
    assertEquals("Q1 plan  draft", UCRUtil.scrubTitle("  Q1:plan <draft>.. "));
    assertNull(UCRUtil.scrubTitle(null));
  }
}
