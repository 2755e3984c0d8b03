package com.pelsavia.ucr;

import java.util.List;

/**
 * Interface for the Universal Content Repository Schema.
 */
public interface UCRSchema {

  /**
   * Gets the root.
   *
   * @return the root
   */
  String getRoot();

  /**
   * Sets the root.
   *
   * @param root
   *          the new root
   */
  void setRoot(String root);

  /**
   * This is where the Primavera Content is stored within the Content Server.
   *
   * @return the application home
   */
  String getApplicationHome();

  /**
   * Get the path or ID to the folder based on the content object provided. This
   * method returns a List of String that represent the full path for that
   * folder. Each String corresponds to a folder and the order in the list
   * corresponds to the top of hierarchy at element 0.
   *
   * @param object
   *          the object
   * @return the folder path
   */
  List<String> getFolderPath(UCRContent object);

  /**
   * Gets the projects home.
   *
   * @return the projects home
   */
  String getProjectsHome();
}
