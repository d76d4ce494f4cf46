/*
 * Keeps a queued operation as one DBFlow row, with payload and owner held as JSON text and parsed
 * back on every read. The Builder makes new rows with a fresh id and a retry count of 0. copy()
 * turns any Operation into this row form under the same id, and incNumRetry raises the count and
 * writes the row at once.
 */
package io.foxtrot.android.sdk.operations.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.GsonUtils;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.deps.google.gson.JsonObject;

/**
 * A queued operation as stored in the `FlowPendingOperation` table. Operations of one queue group
 * run in ascending sequence. The owner (auth token) and the payload are stored as JSON text.
 */
public class FlowPendingOperation extends BaseModel implements Operation {

  String id;

  /**
   * The priority the operation was built with; handlers accept only version 1.
   */
  Integer version;

  String queueGroup;

  String operation;

  Long sequence;

  /**
   * JSON text of the parameters (authTokenJson likewise holds the owner). getParameters parses
   * this text anew on every call, so editing a returned JsonObject does not change what is stored.
   */
  String parametersJson;

  String authTokenJson;

  Integer numRetry;

  // For DBFlow...
  @Deprecated
  public FlowPendingOperation() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A copy with the same id and columns. An Operation that is not a FlowPendingOperation has no
   * sequence and gets 0.
   */
  public static FlowPendingOperation copy(Operation source) {
    // The id is kept, so the copy stands for the same operation rather than a new one. Parameters
    // and auth token go through the source's getters and are turned back into text with
    // String.valueOf.
    FlowPendingOperation op = new FlowPendingOperation();
    op.id = source.getId();
    op.version = source.getVersion();
    op.queueGroup = source.getQueueGroup();
    op.operation = source.getOperation();
    op.sequence = source instanceof FlowPendingOperation ? ((FlowPendingOperation) source).sequence : 0L;
    op.parametersJson = String.valueOf(source.getParameters());
    op.authTokenJson = String.valueOf(source.getAuthToken());
    op.numRetry = source.getNumRetry();
    return op;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getOperation() {
    return operation;
  }

  @Override
  public Integer getVersion() {
    return version;
  }

  @Override
  public String getQueueGroup() {
    return queueGroup;
  }

  public Long getSequence() {
    return sequence;
  }

  @Override
  public JsonObject getParameters() {
    return GsonUtils.parseObject(parametersJson);
  }

  @Override
  public JsonObject getAuthToken() {
    return GsonUtils.parseObject(authTokenJson);
  }

  @Override
  public Integer getNumRetry() {
    return numRetry;
  }

  /**
   * Counts one more failed attempt and stores it at once.
   */
  @Override
  public void incNumRetry() {
    // A null count becomes 1; a count of 2 becomes 3.
    numRetry = numRetry == null ? 1 : numRetry + 1;
    // The row is written immediately, so the raised count is persisted before the caller decides
    // whether to retry.
    save();
  }

  /**
   * Everything except the payload and the owner, for logs.
   */
  @Override
  public String minimalToString() {
    return "FlowPendingOperation{id=" + id + ", operation=" + operation + ", queueGroup=" + queueGroup
        + ", version=" + version + ", sequence=" + sequence + ", numRetry=" + numRetry + "}";
  }

  @Override
  public String toString() {
    // Unlike minimalToString, this includes the payload text, but it still leaves out the auth
    // token.
    return "FlowPendingOperation{id=" + id + ", operation=" + operation + ", queueGroup=" + queueGroup
        + ", version=" + version + ", sequence=" + sequence + ", numRetry=" + numRetry
        + ", parameters=" + parametersJson + "}";
  }

  public static final class Builder {
    private String key;
    private String operationName;
    private JsonObject owner;
    private JsonObject payload;
    private long sequence;
    private int priority;

    private Builder() {
    }

    public Builder setKey(String key) {
      this.key = key;
      return this;
    }

    public Builder setOperationName(String operationName) {
      this.operationName = operationName;
      return this;
    }

    public Builder setOwner(JsonObject owner) {
      this.owner = owner;
      return this;
    }

    public Builder setPayload(JsonObject payload) {
      this.payload = payload;
      return this;
    }

    public Builder setSequence(long sequence) {
      this.sequence = sequence;
      return this;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    /**
     * A new operation under a fresh id, not yet retried.
     */
    public FlowPendingOperation build() {
      FlowPendingOperation op = new FlowPendingOperation();
      // generateId runs once per build, so building twice from one Builder yields two operations
      // with different ids.
      op.id = IdGenerator.generateId();
      // version takes the builder's priority value; an unset priority gives 0.
      op.version = priority;
      op.queueGroup = key;
      op.operation = operationName;
      op.sequence = sequence;
      // An unset payload or owner is stored as the text null, since String.valueOf turns a null
      // reference into that word.
      op.parametersJson = String.valueOf(payload);
      op.authTokenJson = String.valueOf(owner);
      op.numRetry = 0;
      return op;
    }
  }
}
