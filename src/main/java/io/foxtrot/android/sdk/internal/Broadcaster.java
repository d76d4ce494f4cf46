/*
 * Declares the sync events a broadcaster fans out to SyncListener instances: start, update, id and
 * name changes, enabled toggling, messages, errors, stop, cancel and finish.
 */
package io.foxtrot.android.sdk.internal;

import java.util.Set;

public interface Broadcaster {

    void notifyStart();

    void addListener(SyncListener listener);

    void notifyUpdate(KeyValueReader kv);

    void notifyMessage(String message);

    void notifyError(String reason, Throwable e);

    void notifyIdsChanged(Set<Long> ids);

    void notifyEnabledChanged(boolean enabled);

    void notifyStop();

    void notifyNamesChanged(Set<String> names);

    void notifyCancel();

    void notifyFinish();
}
