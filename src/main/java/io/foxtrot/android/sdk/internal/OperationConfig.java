/*
 * Holds four immutable settings for pending-operation processing: the check interval, the retry
 * limit, and two values for checking route import status. Instances come only from the Builder,
 * whose fields start at defaults and can each be overridden. equals and hashCode cover all four
 * fields, so two configs built from the same values compare equal.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

public final class OperationConfig {

  /**
   * Passed to the consumer's periodic worker as its interval; the Builder default of 6000 is 6
   * seconds.
   */
  private final long checkPendingOperationIntervalInMillis;
  /**
   * The consumer drops an operation once its retry count plus one reaches this value; with 100,
   * the 100th failure removes it.
   */
  private final int maxRetryOnPendingOperation;

  /**
   * Passed to handlers through OperationSource.findHandler; no code here reads it.
   */
  private final long importRouteCheckStatusIntervalInMillis;
  private final int importRouteCheckStatusMaxIteration;

  private OperationConfig(
      long checkPendingOperationIntervalInMillis,
      int maxRetryOnPendingOperation,
      long importRouteCheckStatusIntervalInMillis,
      int importRouteCheckStatusMaxIteration) {
    this.checkPendingOperationIntervalInMillis = checkPendingOperationIntervalInMillis;
    this.maxRetryOnPendingOperation = maxRetryOnPendingOperation;
    this.importRouteCheckStatusIntervalInMillis = importRouteCheckStatusIntervalInMillis;
    this.importRouteCheckStatusMaxIteration = importRouteCheckStatusMaxIteration;
  }

  public static Builder builder() {
    return new Builder();
  }

  public long getCheckPendingOperationIntervalInMillis() {
    return checkPendingOperationIntervalInMillis;
  }

  public long getImportRouteCheckStatusIntervalInMillis() {
    return importRouteCheckStatusIntervalInMillis;
  }

  public int getImportRouteCheckStatusMaxIteration() {
    return importRouteCheckStatusMaxIteration;
  }

  public int getMaxRetryOnPendingOperation() {
    return maxRetryOnPendingOperation;
  }

  /**
   * Compares every field, so a config update carrying identical values equals the stored one.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof OperationConfig)) return false;
    OperationConfig that = (OperationConfig) o;
    return checkPendingOperationIntervalInMillis == that.checkPendingOperationIntervalInMillis
        && maxRetryOnPendingOperation == that.maxRetryOnPendingOperation
        && importRouteCheckStatusIntervalInMillis == that.importRouteCheckStatusIntervalInMillis
        && importRouteCheckStatusMaxIteration == that.importRouteCheckStatusMaxIteration;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        checkPendingOperationIntervalInMillis,
        maxRetryOnPendingOperation,
        importRouteCheckStatusIntervalInMillis,
        importRouteCheckStatusMaxIteration);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("checkPendingOperationIntervalInMillis",
            checkPendingOperationIntervalInMillis)
        .add("maxRetryOnPendingOperation", maxRetryOnPendingOperation)
        .add("importRouteCheckStatusIntervalInMillis",
            importRouteCheckStatusIntervalInMillis)
        .add("importRouteCheckStatusMaxIteration",
            importRouteCheckStatusMaxIteration)
        .toString();
  }

  /**
   * A default stays only when its setter is never called; readConfig sets all four fields.
   */
  public static class Builder {

    private long checkPendingOperationIntervalInMillis = 6000;
    private int maxRetryOnPendingOperation = 100;

    private long importRouteCheckStatusIntervalInMillis = 250;
    private int importRouteCheckStatusMaxIteration = 4;

    public Builder setCheckPendingOperationIntervalInMillis(
        long checkPendingOperationIntervalInMillis) {
      this.checkPendingOperationIntervalInMillis = checkPendingOperationIntervalInMillis;
      return this;
    }

    public Builder setMaxRetryOnPendingOperation(int maxRetryOnPendingOperation) {
      this.maxRetryOnPendingOperation = maxRetryOnPendingOperation;
      return this;
    }

    public Builder setImportRouteCheckStatusIntervalInMillis(
        long importRouteCheckStatusIntervalInMillis) {
      this.importRouteCheckStatusIntervalInMillis = importRouteCheckStatusIntervalInMillis;
      return this;
    }

    public Builder setImportRouteCheckStatusMaxIteration(
        int importRouteCheckStatusMaxIteration) {
      this.importRouteCheckStatusMaxIteration = importRouteCheckStatusMaxIteration;
      return this;
    }

    public OperationConfig build() {
      return new OperationConfig(
          checkPendingOperationIntervalInMillis,
          maxRetryOnPendingOperation,
          importRouteCheckStatusIntervalInMillis,
          importRouteCheckStatusMaxIteration);
    }
  }
}
