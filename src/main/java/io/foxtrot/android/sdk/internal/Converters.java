/*
 * Static conversions between storage-friendly values and model types: JSON text to and from Gson
 * objects through GsonUtils, epoch milliseconds to and from Joda DateTime, and verbosity levels to
 * and from their integer codes.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.logger.models.VerbosityLevel;
import io.foxtrot.deps.google.gson.JsonObject;

import org.joda.time.DateTime;

public class Converters {
    public static String toJsonString(JsonObject jsonObject) {
        return GsonUtils.toJsonString(jsonObject);
    }

    public static JsonObject parseJson(String string) {
        return GsonUtils.parseObject(string);
    }

    public static DateTime toDateTime(long currentTimeMillis) {
        return new DateTime(currentTimeMillis);
    }

    public static long toMillis(DateTime dateTime) {
        return dateTime.getMillis();
    }

    public static VerbosityLevel verbosityFromInt(int verbosityLevel) {
        // An int that matches no level falls back to NOISE instead of failing.
        return VerbosityLevel.getFromInt(verbosityLevel).orElse(VerbosityLevel.NOISE);
    }

    public static int verbosityToInt(VerbosityLevel verbosityLevel) {
        return verbosityLevel.get();
    }
}
