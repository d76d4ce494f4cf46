/*
 * Abstract read-only event with type, details, timestamp, version and sequence; builder() always
 * returns a CompressedSDKEvent builder, and the builder type is package-private, so only code in
 * this package can use it.
 */
package io.foxtrot.android.sdk.events;

public abstract class SDKEvent2 {

    static SDKEvent2.SDKEventBuilder builder() {
        return new CompressedSDKEvent.CompressedSDKEventBuilder();
    }

    abstract static class SDKEventBuilder {
        abstract SDKEventBuilder setType(String type);

        abstract SDKEventBuilder setDetails(String details);

        abstract SDKEventBuilder setTimestamp(long timestamp);

        abstract SDKEventBuilder setVersion(int version);

        abstract SDKEventBuilder setSequence(long sequence);

        abstract SDKEvent2 build();
    }

    public abstract String getType();

    public abstract String getDetails();

    public abstract long getTimestamp();

    public abstract int getVersion();

    public abstract long getSequence();
}
