package com.pelsavia.ucr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The caller's schema: a content without a parent lives in the given folders under the root. */
public class TestSchema implements UCRSchema {
  private String root;
  private final List<String> folders;

  public TestSchema(String root, String... folders) {
    this.root = root;
    this.folders = Arrays.asList(folders);
  }

  public String getRoot() {
    return root;
  }

  public void setRoot(String root) {
    this.root = root;
  }

  public String getApplicationHome() {
    return root;
  }

  public List<String> getFolderPath(UCRContent object) {
    return new ArrayList<>(folders);
  }

  public String getProjectsHome() {
    return root;
  }
}
