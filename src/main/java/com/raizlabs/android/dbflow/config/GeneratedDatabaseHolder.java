/*
 * Fills DBFlow's registry once, in the constructor: two type converters keyed by their Java types,
 * then one database definition that receives this holder so its adapters can look the converters
 * up.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import io.foxtrot.android.sdk.internal.SdkDatabase;

import java.util.Date;

/**
 * The program's database holder, which FlowManager.init loads by this name: the Date and Boolean
 * converters the adapters ask for, then the SDK database. Converters come first, because the
 * adapters fetch them in their constructors.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    putTypeConverter(Date.class, new DateConverter());
    putTypeConverter(Boolean.class, new BooleanConverter());
    // The definition is handed this same holder, which is where its adapters find the converters
    // registered above.
    addDatabaseDefinition(new SdkDatabase(this));
  }
}
