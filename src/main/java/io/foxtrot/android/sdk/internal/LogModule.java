/*
 * Describes how the logging pieces are built. The Room database and the power state each come from
 * the context, and the DAO comes from the database. The log storage combines the DAO, the power
 * state and a configuration derived from the settings store.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.logger.db.room.LogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.android.sdk.logger.db.room.RoomLogStorage;

import javax.inject.Singleton;

public class LogModule {

    @Singleton
    public LogStorage provideLogService(SettingsStore settingsStore, LogDao logDao, PowerState powerState) {
        return RoomLogStorage.create(logDao, powerState, RoomLogStorage.configFrom(settingsStore));
    }

    @Singleton
    public PowerState providePowerState(Context context) {
        return PowerState.create(context);
    }

    @Singleton
    public LogDao provideLogDao(RoomLogDatabase db) {
        return db.logDao();
    }

    @Singleton
    public RoomLogDatabase provideDatabase(Context context) {
        return RoomLogDatabase.getInstance(context);
    }
}
