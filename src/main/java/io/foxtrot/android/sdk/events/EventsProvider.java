/*
 * Read-only content provider over the SDK events table: query runs against the shared database
 * helper, and every write operation throws UnsupportedOperationException.
 */
package io.foxtrot.android.sdk.events;

import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.TABLE_NAME;
import static io.foxtrot.android.sdk.events.SDKEventsContract.SDKEventsTable.TIMESTAMP;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import io.foxtrot.android.sdk.internal.EventsDatabaseHelper;

public class EventsProvider extends ContentProvider {
  private EventsDatabaseHelper openHelper;

  @Override
  public boolean onCreate() {
    // The helper is obtained once at creation and reused by every query.
    openHelper = EventsDatabaseHelper.getInstance(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri,
                      String[] projection,
                      String selection,
                      String[] selectionArgs,
                      String sortOrder) {
    SQLiteDatabase db = openHelper.getReadableDatabase();
    // The uri and sortOrder arguments are ignored, and rows always come newest first by timestamp;
    // projection, selection and selection arguments go straight to SQLite.
    return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, TIMESTAMP + " DESC");
  }


  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read or go home");
  }

  @Override
  public String getType(Uri uri) {
    // Returns the same fixed string for any uri instead of a MIME type.
    return "It's a secret to everybody";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Read or go home");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read or go home");
  }
}
