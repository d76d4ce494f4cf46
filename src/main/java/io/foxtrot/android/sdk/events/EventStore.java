/*
 * Storage for SDK events: count, insert, read those newer than a timestamp, trim the oldest,
 * clear.
 */
package io.foxtrot.android.sdk.events;

import java.util.List;

public interface EventStore {
    int count();

    SDKEvent insert(SDKEvent event);

    List<SDKEvent2> getEventsSince(Long timestamp);

    void deleteOldest(int total);

    void clear();
}
