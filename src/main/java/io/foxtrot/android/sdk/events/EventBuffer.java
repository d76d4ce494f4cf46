/*
 * Caps the number of stored events: log posts each event to the handler and returns it at once,
 * and the posted task trims the store to make room before inserting. Because flush posts to the
 * same handler, store work runs in posting order on the handler's thread, and flush discards every
 * stored event.
 */
package io.foxtrot.android.sdk.events;

import android.os.Handler;

import io.foxtrot.android.sdk.internal.ConfigHolder;

public class EventBuffer implements EventSink {
    private final EventStore store;
    private final EventBufferConfig config;
    private final Handler handler;

    private EventBuffer(EventStore store, EventBufferConfig config, Handler handler) {
        this.store = store;
        this.config = config;
        this.handler = handler;
    }

    public static EventBuffer create(EventStore store, EventBufferConfig config, Handler handler) {
        return new EventBuffer(store, config, handler);
    }

    @Override
    public SDKEvent log(final SDKEvent event) {
        handler.post(() -> storeWithLimit(event));
        return event;
    }

    /**
     * Deletes enough of the oldest events to leave one free slot; with a limit of 10000 and 10005
     * stored it deletes 6, and the insert brings the count back to 10000.
     */
    private void storeWithLimit(SDKEvent event) {
        int currentCount = store.count();
        if (currentCount >= config.getMaxCount()) {
            store.deleteOldest(currentCount - config.getMaxCount() + 1);
        }
        store.insert(event);
    }

    @Override
    public void flush() {
        handler.post(store::clear);
    }

    public final static class EventBufferConfig {
        private final int maxCount;

        private EventBufferConfig(int maxCount) {
            this.maxCount = maxCount;
        }

        /**
         * The limit comes from the sdk.events.max_count setting, or 10000 when that setting is
         * absent.
         */
        public static EventBufferConfig fromSettings(ConfigHolder settings) {
            Integer maxCount = settings.getInteger("sdk.events.max_count");
            if (maxCount == null) {
                maxCount = 10000;
            }
            return new EventBufferConfig(maxCount);
        }

        public int getMaxCount() {
            return maxCount;
        }
    }
}
