/*
 * Copies an SDK OptimizedDelivery into a plain object with public fields, converting nested
 * attempts through DeliveryAttempt.Parse. Fields start with empty or zero defaults, and the
 * nullable parts are checked so those defaults stay in place.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic Foxtrot Delivery class.
 */

public class Delivery {
    public List<DeliveryAttempt> deliveryAttempts = new ArrayList<DeliveryAttempt>();
    public String id = "";
    public DeliveryAttempt latestAttempt = new DeliveryAttempt();
    public String product = "";
    public double quantity = 0.0;

    public static Delivery Parse(OptimizedDelivery foxtrotObject) {
        Delivery ret = new Delivery();
        ret.id = foxtrotObject.getId();
        // A null latest attempt keeps the blank DeliveryAttempt default, so callers never see null
        // here.
        if (foxtrotObject.getLatestAttempt() != null) {
            ret.latestAttempt = DeliveryAttempt.Parse(foxtrotObject.getLatestAttempt());
        }
        ret.product = foxtrotObject.getProduct();
        ret.quantity = foxtrotObject.getQuantity();

        List<OptimizedDeliveryAttempt> deliveries = foxtrotObject.getDeliveryAttempts();
        // A null attempt list leaves deliveryAttempts empty; otherwise attempts are added in
        // source order.
        if (deliveries != null) {
            for (int i = 0; i < deliveries.size(); i++) {
                ret.deliveryAttempts.add(DeliveryAttempt.Parse(deliveries.get(i)));
            }
        }

        return ret;
    }
}
