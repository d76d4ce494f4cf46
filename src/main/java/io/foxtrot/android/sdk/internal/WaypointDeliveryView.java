/*
 * Row model of a DBFlow view; WaypointDeliveryViewAdapter fills its four fields from cursor
 * columns.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.structure.BaseModelView;

import java.util.Date;

public class WaypointDeliveryView extends BaseModelView {
    String waypointId;

    String deliveryId;

    Date timestamp;

    String deliveryStatus;
}
