/*
 * DBFlow model whose package-private fields FlowDriverAdapter reads and writes directly. The
 * Builder fills id, name, auth token and pubsub channel from a Driver; dcExtId and uniqueKeyHash
 * are set afterwards through the chained setters. Getters turn the nullable fields back into
 * Optionals.
 */
package io.foxtrot.android.sdk.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * The logged-in driver with its session values, stored in the `FlowDriver` table (one row at a
 * time, see FlowDriverRepository). Absent values are stored as NULL.
 */
public class FlowDriver extends BaseModel implements AuthResult {

  /**
   * Primary key of the table, taken from the Driver's id.
   */
  String id;

  String name;

  String authToken;

  String pubsubChannel;

  String dcExtId;

  String uniqueKeyHash;

  // For DBFlow...
  @Deprecated
  public FlowDriver() {
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Driver getDriver() {
    // Builds a new Driver on every call from id and name only; the session values take no part.
    return Driver.builder().setId(id).setName(name).build();
  }

  @Override
  public Optional<String> getAuthToken() {
    return Optional.ofNullable(authToken);
  }

  @Override
  public Optional<String> getPubsubChannel() {
    return Optional.ofNullable(pubsubChannel);
  }

  @Override
  public Optional<String> getDcExtId() {
    return Optional.ofNullable(dcExtId);
  }

  @Override
  public Optional<String> getUniqueKeyHash() {
    return Optional.ofNullable(uniqueKeyHash);
  }

  /**
   * An empty Optional clears the token to null; like the other setters it only changes the field,
   * and the table changes when the model is saved.
   */
  public FlowDriver setAuthToken_2(Optional<String> authToken) {
    this.authToken = authToken.orElse(null);
    return this;
  }

  public FlowDriver setPubsubChannel_2(Optional<String> pubsubChannel) {
    this.pubsubChannel = pubsubChannel.orElse(null);
    return this;
  }

  /**
   * Empty becomes null, stored as NULL.
   */
  public FlowDriver setDcExtId(Optional<String> dcExtId) {
    this.dcExtId = dcExtId.orElse(null);
    return this;
  }

  /**
   * Takes a plain String instead of an Optional, so passing null clears the value directly.
   */
  public FlowDriver setUniqueKeyHash(String uniqueKeyHash) {
    this.uniqueKeyHash = uniqueKeyHash;
    return this;
  }

  public static final class Builder {
    private Driver driver;
    /**
     * Defaults to empty, so a build without label(...) stores a NULL token.
     */
    private Optional<String> label = Optional.empty();
    private Optional<String> pubsubChannel = Optional.empty();

    private Builder() {
    }

    public Builder driver(Driver driver) {
      this.driver = driver;
      return this;
    }

    /**
     * The session's auth token.
     */
    public Builder label(Optional<String> label) {
      this.label = label;
      return this;
    }

    public Builder pubsubChannel(Optional<String> pubsubChannel) {
      this.pubsubChannel = pubsubChannel;
      return this;
    }

    /**
     * driver must be set first, since build reads its id and name; dcExtId and uniqueKeyHash stay
     * null until their setters are called.
     */
    public FlowDriver build() {
      FlowDriver flowDriver = new FlowDriver();
      flowDriver.id = driver.getId();
      flowDriver.name = driver.getName();
      flowDriver.authToken = label.orElse(null);
      flowDriver.pubsubChannel = pubsubChannel.orElse(null);
      return flowDriver;
    }
  }
}
