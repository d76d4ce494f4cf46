package io.foxtrot.common.core.models;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AssignmentRecord {

  private final Optional<String> apiKey;
  private final DriverAssignment assignment;

  private AssignmentRecord(Optional<String> apiKey, DriverAssignment assignment) {
    this.apiKey = apiKey;
    this.assignment = assignment;
  }

  // No validation: either argument may be null. An absent API key should be Optional.empty(), since
  // a null key is not equal to an empty one.
  public static AssignmentRecord create(Optional<String> apiKey, DriverAssignment assignment) {
    return new AssignmentRecord(apiKey, assignment);
  }

  public Optional<String> getApiKey() {
    return apiKey;
  }

  public DriverAssignment getAssignment() {
    return assignment;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AssignmentRecord)) {
      return false;
    }
    AssignmentRecord that = (AssignmentRecord) o;
    // Equal only when the API key, including whether it is present, and the assignment are both
    // equal.
    return Objects.equal(apiKey, that.apiKey)
        && Objects.equal(assignment, that.assignment);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(apiKey, assignment);
  }
}
