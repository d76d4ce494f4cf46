/*
 * Copies an SDK delivery code's code and message strings into the local DeliveryCode.
 */
package com.dorvovel.prod.FoxtrotSDK.FoxtrotSDKClasses;

/**
 * Foxtrot SDK DeliveryCode class.
 */

public class DeliveryCode {
    public String code = "";
    public String message = "";

    public static DeliveryCode Parse(io.foxtrot.common.core.models.route.DeliveryCode foxtrotObject) {
        DeliveryCode ret = new DeliveryCode();
        ret.code = foxtrotObject.getCode();
        ret.message = foxtrotObject.getMessage();

        return ret;
    }
}
