/*
 * Folder type of UCRContent: it reports the fixed Folder content type, returns a typed copy from
 * the parent's clone, and stores a child count and a selectable flag that callers set. When
 * Jackson writes it, null fields are left out; when it reads one, unknown properties are ignored.
 */
package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRFolder extends UCRContent implements Serializable, Cloneable {

  private static final long serialVersionUID = 7154322632393596548L;
  private int               m_numChildren;
  private boolean           m_isSelectable;

  /**
   * JsonIgnore keeps this fixed value out of the JSON, since every folder returns Folder.
   */
  @Override
  @JsonIgnore
  public UCRContentType getUCRContentType() {
    return UCRContentType.Folder;
  }

  @Override
  public UCRFolder clone() {
    return (UCRFolder)super.clone();
  }

  public void setLazyNumChildren(int numChildren) {
    m_numChildren = numChildren;
  }

  public int getLazyNumChildren() {
    return m_numChildren;
  }

  /**
   * Returns whether or not the folder is
   * selectable.
   *
   * @return true if the folder is selectable
   */
  public boolean isFolderSelectable() {
    return m_isSelectable;
  }

  public void setFolderSelectable(boolean selectable) {
    m_isSelectable = selectable;
  }
}
