/*
 * Contract for queued data syncing: syncAll processes the queue, and getLastSyncTime reports a
 * long per data type.
 */
package io.foxtrot.android.sdk.internal;

public interface SyncService {
    long getLastSyncTime(SyncDataType syncDataType);

    void syncAll();
}
