package io.foxtrot.common.core.models;

import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class DriverAssignment {

  private final Driver driver;
  private final String label;

  private DriverAssignment(Driver driver, String label) {
    this.driver = driver;
    this.label = label;
  }

  // Stores driver and label as given, with no null or content checks.
  public static DriverAssignment create(Driver driver, String label) {
    return new DriverAssignment(driver, label);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DriverAssignment)) {
      return false;
    }
    DriverAssignment that = (DriverAssignment) o;
    // Driver equality is delegated to Driver.equals, and the label is compared exactly. Either may
    // be null.
    return Objects.equal(driver, that.driver)
        && Objects.equal(label, that.label);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(driver, label);
  }

  public Driver getDriver() {
    return driver;
  }

  public String getLabel() {
    return label;
  }
}
