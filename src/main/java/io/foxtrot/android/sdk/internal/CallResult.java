/*
 * Defines two call outcomes, called and failed, each carrying a lowercase label.
 */
package io.foxtrot.android.sdk.internal;

public class CallResult {
  public enum Status {
    CALLED("called"),
    FAILED("failed");

    private final String label;

    Status(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }
}
