/*
 * Copies an SDK OptimizedDeliveryAttempt into a public-field object, converting the delivery code
 * and the timestamp into the local DeliveryCode and CustomDate types.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;

/**
 * Foxtrot Delivery Attemp class.
 */

public class DeliveryAttempt {
    public DeliveryCode deliveryCode = new DeliveryCode();
    public String id = "";
    public String notes = "";
    public String status = "";
    public CustomDate timestamp = new CustomDate();

    public static DeliveryAttempt Parse(OptimizedDeliveryAttempt foxtrotObject) {
        DeliveryAttempt ret = new DeliveryAttempt();
        // A null delivery code keeps the blank default with empty code and message.
        if (foxtrotObject.getDeliveryCode() != null) {
            ret.deliveryCode = DeliveryCode.Parse(foxtrotObject.getDeliveryCode());
        }
        ret.id = foxtrotObject.getId();
        ret.notes = foxtrotObject.getNotes();
        // Only the status's string form is kept.
        ret.status = foxtrotObject.getStatus().getStatus();
        ret.timestamp = CustomDate.Parse(foxtrotObject.getTimestamp());

        return ret;
    }
}
