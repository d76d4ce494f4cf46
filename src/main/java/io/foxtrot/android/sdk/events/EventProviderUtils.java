/*
 * Reads an SDK event row from a cursor into a LocalSDKEvent. The details column is unzipped from
 * gzip bytes into a string, and the other columns are copied as they are.
 */
package io.foxtrot.android.sdk.events;

import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.DETAILS;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.SDK_EVENT_TYPE;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.SDK_VERSION;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.SEQUENCE;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.TIMESTAMP;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.VERSION;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("checkstyle:ReturnCount")
public class EventProviderUtils {

  /**
   * Convert a cursor into a {@link LocalSDKEvent}.
   *
   * @param cursor the cursor that is presumably pointing to the row that we care about
   * @return the SDK Event that this row represents.
   */
  public static LocalSDKEvent eventFromCursor(Cursor cursor) {
    // getColumnIndexOrThrow throws if a column is absent from the cursor's projection, so callers
    // must query every column read here.
    byte[] encodedDetails = cursor.getBlob(cursor.getColumnIndexOrThrow(DETAILS));
    String details = decompressDetails(encodedDetails);
    return LocalSDKEvent.create(
        SDKEventType.fromString(cursor.getString(cursor.getColumnIndexOrThrow(SDK_EVENT_TYPE))),
        details,
        cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP)),
        cursor.getInt(cursor.getColumnIndexOrThrow(VERSION)),
        cursor.getString(cursor.getColumnIndexOrThrow(SDK_VERSION)),
        cursor.getLong(cursor.getColumnIndexOrThrow(SEQUENCE))
    );
  }

  private static String decompressDetails(byte[] encodedDetails) {
    // A null or empty blob gives an empty details string rather than an error.
    if (encodedDetails == null || encodedDetails.length == 0) {
      return "";
    }
    // Both the gzip stream and the read loop use 32-byte buffers; the loop copies decompressed
    // bytes until read returns -1.
    try (ByteArrayInputStream bis = new ByteArrayInputStream(encodedDetails);
         GZIPInputStream gis = new GZIPInputStream(bis, 32)) {
      // decode once at the end so multi-byte characters split across chunks stay intact
      ByteArrayOutputStream details = new ByteArrayOutputStream();
      byte[] data = new byte[32];
      int bytesRead;
      while ((bytesRead = gis.read(data)) != -1) {
        details.write(data, 0, bytesRead);
      }
      // new String without a charset decodes with the platform default charset.
      return new String(details.toByteArray());
    } catch (IOException e) {
      // Corrupt or non-gzip data also yields an empty string, so a bad blob cannot be told apart
      // from a missing one.
      return "";
    }
  }
}
