/*
 * Stores user settings as strings in the "user-settings" SharedPreferences file. getAllIfPresent
 * returns the file's contents only when every requested key is present, and clear empties the
 * whole file.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import io.foxtrot.android.sdk.models.KeyValue;
import io.foxtrot.android.sdk.models.KeyValueImpl;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Map;
import java.util.Set;

public class UserSettings implements SettingsStore {

    private final SharedPreferences prefs;

    private UserSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static UserSettings create(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user-settings", Context.MODE_PRIVATE);
        return new UserSettings(prefs);
    }

    @Override
    public KeyValue put(String key, String value) {
        prefs.edit()
                .putString(key, value)
                .apply();
        return KeyValueImpl.create(key, value);
    }

    @Override
    public Optional<String> get(String key) {
        return Optional.ofNullable(prefs.getString(key, null));
    }

    @Override
    public Optional<Map<String, String>> getAllIfPresent(Set<String> keys) {
        // An empty key set matches trivially, so the full contents are returned.
        boolean allPresent = Stream.of(keys).allMatch(prefs::contains);
        if (allPresent) {
            // Returns every entry in the file, not just the requested keys; the cast relies on put
            // storing only strings.
            Map<String, String> all = (Map<String, String>) prefs.getAll();
            return Optional.of(all);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public void clear() {
        // Removes every key in this file, including ones not written through put.
        prefs.edit().clear().apply();
    }
}
