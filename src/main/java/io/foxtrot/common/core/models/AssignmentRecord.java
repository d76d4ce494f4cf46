package io.foxtrot.common.core.models;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AssignmentRecord {

  private final Optional<String> note;
  private final DriverAssignment assignment;

  private AssignmentRecord(Optional<String> note, DriverAssignment assignment) {
    this.note = note;
    this.assignment = assignment;
  }

  // No validation: either argument may be null. An absent note should be Optional.empty(), since a
  // null note is not equal to an empty one.
  public static AssignmentRecord create(Optional<String> note, DriverAssignment assignment) {
    return new AssignmentRecord(note, assignment);
  }

  public Optional<String> getNote() {
    return note;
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
    // Equal only when the note, including whether it is present, and the assignment are both
    // equal.
    return Objects.equal(note, that.note)
        && Objects.equal(assignment, that.assignment);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(note, assignment);
  }
}
