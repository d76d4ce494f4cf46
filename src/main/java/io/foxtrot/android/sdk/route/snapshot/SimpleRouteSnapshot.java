package io.foxtrot.android.sdk.route.snapshot;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Immutable id and route id pair, used as the lightweight snapshot key returned by the repository
 * and passed to upload listeners; equality and hash use both fields.
 */
public final class SimpleRouteSnapshot implements RouteSnapshot {
    private final String id;
    private final String routeId;

    private SimpleRouteSnapshot(String id, String routeId) {
        this.id = id;
        this.routeId = routeId;
    }

    /**
     * Package-private; keeps only id and routeId from any RouteSnapshot, dropping the extra fields
     * of an ExtendedRouteSnapshot.
     */
    static SimpleRouteSnapshot fromSnapshot(RouteSnapshot snapShot) {
        return new SimpleRouteSnapshot(snapShot.getId(), snapShot.getRouteId());
    }

    public static SimpleRouteSnapshot of(@Nonnull String id, @Nonnull String routeId) {
        return new SimpleRouteSnapshot(id, routeId);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getRouteId() {
        return routeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleRouteSnapshot that = (SimpleRouteSnapshot) o;
        return Objects.equals(id, that.id) && Objects.equals(routeId, that.routeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, routeId);
    }
}
