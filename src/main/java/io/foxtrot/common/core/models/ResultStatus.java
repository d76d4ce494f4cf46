/*
 * Lists the three job states, each holding a lowercase label.
 */
package io.foxtrot.common.core.models;

@SuppressWarnings({"unused", "WeakerAccess"})
public enum ResultStatus {

  SUCCESS("success"),

  ERROR("error"),

  PENDING("pending");

  private final String label;

  ResultStatus(String label) {
    this.label = label;
  }
}
