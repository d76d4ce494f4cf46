package io.foxtrot.common.core.models;

import io.foxtrot.deps.google.guava.base.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class DriverAssignment {

  private final Driver driver;
  private final String authToken;

  private DriverAssignment(Driver driver, String authToken) {
    this.driver = driver;
    this.authToken = authToken;
  }

  // Stores driver and auth token as given, with no null or content checks.
  public static DriverAssignment create(Driver driver, String authToken) {
    return new DriverAssignment(driver, authToken);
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
    // Driver equality is delegated to Driver.equals, and the auth token is compared exactly.
    // Either may be null.
    return Objects.equal(driver, that.driver)
        && Objects.equal(authToken, that.authToken);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(driver, authToken);
  }

  public Driver getDriver() {
    return driver;
  }

  public String getAuthToken() {
    return authToken;
  }
}
