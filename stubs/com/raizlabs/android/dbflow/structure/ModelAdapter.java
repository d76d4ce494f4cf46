// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no reachable registry serves: a small
// working replacement over android.database.sqlite with only the members this program uses.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ListModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps a model class to its table: the subclass supplies the SQL and the bind/load code, this
 * class runs them. save = saveForeignKeys, then update when exists() else insert.
 */
public abstract class ModelAdapter<T> extends InstanceAdapter<T> {
  private ModelSaver<T> modelSaver;
  private ListModelSaver<T> listModelSaver;
  private ModelCache<T> modelCache;

  public ModelAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public abstract String getTableName();

  public abstract Property getProperty(String columnName);

  public abstract IProperty[] getAllColumnProperties();

  public abstract void bindToInsertValues(ContentValues values, T model);

  public void bindToContentValues(ContentValues values, T model) {
    bindToInsertValues(values, model);
  }

  public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

  public void bindToStatement(DatabaseStatement statement, T model) {
    bindToInsertStatement(statement, model, 0);
  }

  public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

  public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

  public abstract String getCreationQuery();

  public abstract String getCompiledStatementQuery();

  /** The INSERT run by insert(); tables with an AUTOINCREMENT key leave that column out. */
  public String getInsertStatementQuery() {
    return getCompiledStatementQuery();
  }

  public abstract String getUpdateStatementQuery();

  public abstract String getDeleteStatementQuery();

  public abstract boolean exists(T model, DatabaseWrapper wrapper);

  public abstract OperatorGroup getPrimaryConditionClause(T model);

  public String getAutoIncrementingColumnName() {
    return null;
  }

  /** Receives the row id of an insert; only tables with an AUTOINCREMENT key keep it. */
  public void updateAutoIncrement(T model, Number id) {
  }

  public Number getAutoIncrementingId(T model) {
    return null;
  }

  public boolean cachingEnabled() {
    return false;
  }

  public Object getCachingColumnValueFromCursor(FlowCursor cursor) {
    return null;
  }

  public Object getCachingId(T model) {
    return getCachingColumnValueFromModel(model);
  }

  public Object getCachingColumnValueFromModel(T model) {
    return null;
  }

  public String[] createCachingColumns() {
    return new String[0];
  }

  public synchronized ModelSaver<T> getModelSaver() {
    if (modelSaver == null) {
      modelSaver = new ModelSaver<>(this);
    }
    return modelSaver;
  }

  protected ListModelSaver<T> createListModelSaver() {
    return new ListModelSaver<>(getModelSaver());
  }

  public synchronized ListModelSaver<T> getListModelSaver() {
    if (listModelSaver == null) {
      listModelSaver = createListModelSaver();
    }
    return listModelSaver;
  }

  public synchronized ModelCache<T> getModelCache() {
    if (modelCache == null) {
      modelCache = new ModelCache<>();
    }
    return modelCache;
  }

  /** Writes the rows this model refers to; called before the model's own row is written. */
  public void saveForeignKeys(T model, DatabaseWrapper wrapper) {
  }

  /** Reloads the referenced objects of a cached model from a fresh row. */
  public void reloadRelationships(T model, FlowCursor cursor) {
  }

  /** Reads the model's row again (by primary key) into the model. */
  public void load(T model, DatabaseWrapper wrapper) {
    FlowCursor cursor = SQLite.select().from(getModelClass()).where(getPrimaryConditionClause(model)).query(wrapper);
    try {
      if (cursor.moveToFirst()) {
        loadFromCursor(cursor, model);
      }
    } finally {
      cursor.close();
    }
  }

  public boolean save(T model) {
    return getModelSaver().save(model);
  }

  public boolean save(T model, DatabaseWrapper wrapper) {
    return getModelSaver().save(model, wrapper);
  }

  public long insert(T model) {
    return getModelSaver().insert(model);
  }

  public long insert(T model, DatabaseWrapper wrapper) {
    return getModelSaver().insert(model, wrapper);
  }

  public boolean update(T model) {
    return getModelSaver().update(model);
  }

  public boolean update(T model, DatabaseWrapper wrapper) {
    return getModelSaver().update(model, wrapper);
  }

  public boolean delete(T model) {
    return getModelSaver().delete(model);
  }

  public boolean delete(T model, DatabaseWrapper wrapper) {
    return getModelSaver().delete(model, wrapper);
  }
}
