/*
 * Holds three search capability flags: filtering by last modifier, limiting to the current
 * version, and searching references. Callers set them and read them back through getters prefixed
 * with can. When Jackson reads this type, unknown properties are ignored.
 */
package com.pelsavia.ucr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UCRSearchRestrictions {

  /**
   * These are primitive booleans, so each starts false until set, and the NON_NULL rule never
   * drops them from output.
   */
  private boolean m_canSearchLastModifiedBy;
  private boolean m_canSearchCurrentVersionOnly;
  private boolean m_canSearchReferences;

  /**
   * @return the canSearchLastModifiedBy
   */
  public boolean canSearchLastModifiedBy() {
    return m_canSearchLastModifiedBy;
  }
  /**
   * @param canSearchLastModifiedBy the canSearchLastModifiedBy to set
   */
  public void setCanSearchLastModifiedBy(boolean canSearchLastModifiedBy) {
    this.m_canSearchLastModifiedBy = canSearchLastModifiedBy;
  }
  /**
   * @return the canSearchCurrentVersionOnly
   */
  public boolean canSearchCurrentVersionOnly() {
    return m_canSearchCurrentVersionOnly;
  }
  /**
   * @param canSearchCurrentVersionOnly the canSearchCurrentVersionOnly to set
   */
  public void setCanSearchCurrentVersionOnly(boolean canSearchCurrentVersionOnly) {
    this.m_canSearchCurrentVersionOnly = canSearchCurrentVersionOnly;
  }

  /**
   * @return the canSearchReferences
   */
  public boolean canSearchReferences() {
    return m_canSearchReferences;
  }

  /**
   * @param canSearchReferences the canSearchReferences to set
   */
  public void setCanSearchReferences(boolean canSearchReferences) {
    this.m_canSearchReferences = canSearchReferences;
  }

  /**
   * The text is built from every field by reflection, so a new flag shows up here without editing
   * this method.
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
