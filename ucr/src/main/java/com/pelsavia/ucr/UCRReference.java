/*
 * Content entry of the Reference type that stores another item's uuid and a content type set by
 * the caller. Unlike the folder and document classes, it is not Cloneable.
 */
package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRReference extends UCRContent implements Serializable {

  private static final long serialVersionUID = 951916607911366867L;
  private String            m_contentUuid;
  /**
   * Independent of getUCRContentType, which always returns Reference; this field holds whatever
   * type the caller sets, or null if never set.
   */
  private UCRContentType    m_contentType;

  @Override
  public UCRContentType getUCRContentType() {
    return UCRContentType.Reference;
  }

  /**
   * @return the contentUuid
   */
  public String getContentUuid() {
    return m_contentUuid;
  }

  /**
   * @param contentUuid the contentUuid to set
   */
  public void setContentUuid(String contentUuid) {
    this.m_contentUuid = contentUuid;
  }

  /**
   * @return the contentType
   */
  public UCRContentType getContentType() {
    return m_contentType;
  }

  /**
   * @param contentType the contentType to set
   */
  public void setContentType(UCRContentType contentType) {
    this.m_contentType = contentType;
  }

}
