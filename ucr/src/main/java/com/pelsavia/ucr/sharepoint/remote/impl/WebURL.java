/*
 * Holds a site URL and a file URL. Both are set once in the constructor and read back through the
 * getters, or together through toString.
 */
package com.pelsavia.ucr.sharepoint.remote.impl;

public class WebURL {

  private final String siteUrl;
  private final String fileUrl;

  public WebURL(final String aSiteUrl, final String aFileUrl) {
    siteUrl = aSiteUrl;
    fileUrl = aFileUrl;
  }

  public String getSiteUrl() {
    return siteUrl;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  @Override
  public String toString() {
    return "The siteUrl:" + siteUrl + "the fileUrl:" + fileUrl;
  }

}
