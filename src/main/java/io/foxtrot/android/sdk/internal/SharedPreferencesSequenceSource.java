package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicLong;

public class SharedPreferencesSequenceSource implements SequenceSource {

  private static final String TAG = "SEQUENCE_PREF";
  private static final String KEY = "seq";

  private final AtomicLong counter = new AtomicLong(0);
  private final SharedPreferences preferences;

  private SharedPreferencesSequenceSource(SharedPreferences preferences) {
    this.preferences = preferences;
    // Resumes from the stored value, or from 0 when nothing has been stored yet.
    counter.set(preferences.getLong(KEY, 0));
  }

  public static SharedPreferencesSequenceSource create(Context context) {
    return new SharedPreferencesSequenceSource(context.getSharedPreferences(TAG, Context.MODE_PRIVATE));
  }

  @Override public synchronized long next() {
    // getAndIncrement gives concurrent callers in one process distinct values, for example 5 and
    // then 6.
    long i = counter.getAndIncrement();
    // apply() writes in the background, so next() does not wait for storage. The value stored is
    // the next one to hand out, so a new source resumes after i rather than repeating it.
    preferences.edit().putLong(KEY, i + 1).apply();
    return i;
  }
}
