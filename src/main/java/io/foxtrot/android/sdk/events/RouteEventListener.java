/*
 * Turns route state callbacks into SDK events: each callback has the SDKEventFactory build an
 * event and logs it to the EventSink. The handler given to create is handed back through the
 * getHandler override.
 */
package io.foxtrot.android.sdk.events;

import android.os.Handler;

import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.state.RouteChangeInfo;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.common.core.models.route.OptimizedRoute;

import java.util.EnumSet;

import javax.annotation.Nonnull;

public class RouteEventListener extends RouteStateListener {

    private final EventSink sink;
    private final SDKEventFactory mapper;
    private final Handler handler;

    private RouteEventListener(EventSink sink, SDKEventFactory mapper, Handler handler) {
        this.sink = sink;
        this.mapper = mapper;

        this.handler = handler;
    }

    public static RouteEventListener create(EventSink sink, SDKEventFactory mapper, Handler handler) {
        return new RouteEventListener(sink, mapper, handler);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Both the route and the set of changes go to the factory, so the logged event records which
     * kinds of change occurred.
     */
    @Override
    public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> changes) {
        sink.log(mapper.createRouteChangedEvent(route, changes));
    }

    @Override
    public void onAllRoutesFinished() {
        sink.log(mapper.createAllRoutesFinishedEvent());
    }

}
