/*
 * Turns the cursor's current row into an SDKEvent2 without moving the cursor; the details column
 * holds bytes, which become a single-line Base64 string.
 */
package io.foxtrot.android.sdk.events;

import android.database.Cursor;
import android.util.Base64;

public class SDKEventCursorMapper {

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the five columns is absent
     * from the query.
     */
    public static SDKEvent2 fromCursor(Cursor cursor) {
        return SDKEvent2.builder()
                .setDetails(Base64.encodeToString(cursor.getBlob(cursor.getColumnIndexOrThrow("details")), Base64.NO_WRAP))
                .setType(cursor.getString(cursor.getColumnIndexOrThrow("sdk_event_type")))
                .setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")))
                .setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")))
                .setSequence(cursor.getLong(cursor.getColumnIndexOrThrow("sequence")))
                .build();
    }
}
