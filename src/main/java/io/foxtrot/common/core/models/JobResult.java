/*
 * Represents a job outcome as a status, an optional message and an optional numeric value. It has
 * two factories: one returns a shared pending result with nothing set, and the other returns a
 * success that carries a value.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})
public final class JobResult {

  // This is a single shared instance, so empty() always returns the same object. It is equal to
  // any other PENDING result whose two optionals are both empty.
  private static final JobResult EMPTY = new JobResult(ResultStatus.PENDING, Optional.empty(), Optional.empty());

  private final ResultStatus status;

  private final Optional<String> message;

  private final Optional<Long> value;

  private JobResult(ResultStatus status, Optional<String> message, Optional<Long> value) {
    this.status = status;
    this.message = message;
    this.value = value;
  }

  // The value is wrapped with Optional.of, so a null argument throws instead of producing an
  // absent value.
  public static JobResult success(Long value) {
    return new JobResult(ResultStatus.SUCCESS, Optional.empty(), Optional.of(value));
  }

  public static JobResult empty() {
    return EMPTY;
  }

  public ResultStatus getStatus() {
    return status;
  }

  public Optional<String> getMessage() {
    return message;
  }

  public Optional<Long> getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof JobResult)) {
      return false;
    }

    JobResult jobResult = (JobResult) o;

    return status == jobResult.status
      && Objects.equal(message, jobResult.message)
      && Objects.equal(value, jobResult.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(status, message, value);
  }
}
