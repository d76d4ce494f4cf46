/*
 * Base listener for sync events with a no-op default for each callback, so subclasses override
 * only the events they care about.
 */
package io.foxtrot.android.sdk.internal;

import java.util.Set;

abstract public class SyncListener {

    public void onStart() {}

    public void onUpdate(KeyValueReader kv) {}

    public void onIdsChanged(Set<Long> ids) {}

    public void onEnabledChanged(boolean enabled) {}

    public void onStop() {}

    public void onNamesChanged(Set<String> names) {}

    public void onCancel() {}

    public void onFinish() {}
}
