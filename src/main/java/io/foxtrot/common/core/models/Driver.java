/*
 * Holds a driver's id and optional name as a final value built through the Builder, where build()
 * insists on an id and leaves the name nullable. equals, hashCode and toString all use both
 * fields, so the same id with a different name is a different Driver.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A driver as the host app names it: its external id and an optional display name. Gson writes
 * both fields into the login events.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Driver {

  // @Nonnull and @Nullable here are annotations only; the non-null id is enforced solely by the
  // check in build().
  @Nonnull
  private final String id;
  @Nullable
  private final String name;

  private Driver(@Nonnull String id, @Nullable String name) {
    this.id = id;
    this.name = name;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Nonnull
  public String getId() {
    return id;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Driver)) {
      return false;
    }
    Driver driver = (Driver) o;
    return Objects.equal(id, driver.id)
      && Objects.equal(name, driver.name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, name);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("id", id)
      .add("name", name)
      .toString();
  }

  public static final class Builder {

    private String id;
    private String name;

    private Builder() { }

    /**
     * Accepts null without complaint; a missing id surfaces only when build() is called.
     */
    public Builder setId(@Nonnull String id) {
      this.id = id;
      return this;
    }

    public Builder setName(@Nullable String name) {
      this.name = name;
      return this;
    }

    public Driver build() {
      Preconditions.checkNotNull(id, "id cannot be null");
      return new Driver(id, name);
    }
  }
}
