package com.pelsavia.ucr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrubs folder and file titles
 * removing invalid characters
 * and trimming fore/aft whitespace.
 */
public class UCRUtil
{
  // reserved characters, these are replaced with spaces
  public static final Pattern REPLACE_WITH_SPACE_CHARS =
    Pattern.compile("~|\"|#|%|\\*|:|<|>|\\?|\\\\|\\||\\{|\\}|\\.\\.|;|\\]|\\[|\\+|&|=");

  // trim leading and trailing whitespace or periods
  public static final Pattern TRIM_TITLE_PATTERN = Pattern.compile("\\A[\\s\\.]+|[\\s\\.]+\\Z");

  /**
   * Changes:
   * - / to .
   * - removes REPLACE_WITH_SPACE_CHARS replacing with space
   * - trims whitespace/period from fore/aft of string
   * @param title the title to scrub
   * @return the scrubbed title, or null if title is null
   */
  public static String scrubTitle(String title) {
    String newTitle = null;
    if (title != null) {
      // Slashes become periods before the other steps, so "a//b" turns into "a..b" and then "a b",
      // and "/a/b/" ends as "a.b".
      newTitle = title.replace('/', '.');
      Matcher m = REPLACE_WITH_SPACE_CHARS.matcher(newTitle);
      newTitle = m.replaceAll(" ");
      Matcher trimMatcher = TRIM_TITLE_PATTERN.matcher(newTitle);
      // Runs last to strip spaces the replacement left at either end: "#a" gives "a".
      newTitle = trimMatcher.replaceAll("");
    }
    return newTitle;
  }
}
