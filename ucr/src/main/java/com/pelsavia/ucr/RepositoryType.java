package com.pelsavia.ucr;

/**
 * An enum defining all available repository types.
 */
public enum RepositoryType {
  
  /**
   * ORACLE is the only type with two adapter names. Either one resolves to ORACLE in fromAdapter.
   */
  ORACLE("ucm", "UCROracle", "UCROracleWCCC"), 
  CMIS("cmis", "UCRCMIS"),
  ORACLEDATABASE("db", "UCROracleDatabase"),
  SHAREPOINT("sharepoint", "UCRSharePoint"),
  OBJECTSTORE("objectstore", "UCRObjectStorage"),
  JACKRABBIT("jackrabbit", "UCRJackRabbit");
  
  /**
   * A collection of valid adapter names for this repository type. 
   */
  private String[] validAdapterNames;

  RepositoryType(String ... adapterNames) {
    validAdapterNames = adapterNames;
  }
  
  /**
   * Returns the repository type associated with the specified adapter name.
   * @param adapterName 
   *    is the adapter name.
   * @return
   *    the repository type associated with the specified adapter name, or null
   *     if the name doesn't exist.   
   */
  public static RepositoryType fromAdapter(String adapterName) {
    // A null name returns null without scanning.
    if (adapterName !=null) {
      // Scans in declaration order and returns the first match. If the same adapter name were
      // listed under two types, the earlier constant would win. Matching is exact and
      // case-sensitive.
      for (RepositoryType type: RepositoryType.values()) {
        for (String validAdapterName : type.validAdapterNames) {
          if (validAdapterName.equals(adapterName)) {
            return type;
          }
        }
      }
    }
    return null;
  }
    
}
