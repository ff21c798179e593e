/*
 * Sets up the SQLite database behind the policy DAO. RoomOpenHelper creates the single
 * policymunicipality table for schema version 1, checks the table's shape after migrations, and
 * runs the registered callbacks on create and open. An invalidation tracker watches that table,
 * and clearAllTables empties it. policyMunicipalityDAO hands out one DAO per database instance,
 * created on first use. The open helper comes from the factory in the DatabaseConfiguration, which
 * also supplies the context and the file name.
 */
package dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class PolicyMunicipalityDatabase_Impl extends PolicyMunicipalityDatabase {
  /**
   * The field is volatile so that a DAO published by one thread is seen fully built by other
   * threads in the unlocked check.
   */
  private volatile PolicyMunicipalityDAO _policyMunicipalityDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version that the open helper compares with the version stored in the
    // database file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // municipalitycode is the primary key, so the table holds at most one row per code, and
        // every column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `policymunicipality` (`municipalitycode` TEXT NOT NULL, `policyversion` TEXT NOT NULL, `seen` INTEGER NOT NULL, PRIMARY KEY(`municipalitycode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table keeps a single row, id 42, holding the schema identity string. The same
        // string is passed as the first string argument to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"da5ea50ebe449d9d818cadca8285ee0c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the policy table and leaves the master table in place.
        _db.execSQL("DROP TABLE IF EXISTS `policymunicipality`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is kept and the invalidation tracker is set up before the user
        // callbacks run, so both are in place when the callbacks receive the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Defines the expected layout. In TableInfo.Column the boolean is the NOT NULL flag, and
        // the last number is the column's position in the primary key, with 0 meaning the column
        // is not part of it.
        final HashMap<String, TableInfo.Column> _columnsPolicymunicipality = new HashMap<String, TableInfo.Column>(3);
        _columnsPolicymunicipality.put("municipalitycode", new TableInfo.Column("municipalitycode", "TEXT", true, 1));
        _columnsPolicymunicipality.put("policyversion", new TableInfo.Column("policyversion", "TEXT", true, 0));
        _columnsPolicymunicipality.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPolicymunicipality = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPolicymunicipality = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPolicymunicipality = new TableInfo("policymunicipality", _columnsPolicymunicipality, _foreignKeysPolicymunicipality, _indicesPolicymunicipality);
        final TableInfo _existingPolicymunicipality = TableInfo.read(_db, "policymunicipality");
        // Any difference from the table read back from the database, such as a missing column or a
        // changed type, stops the open with an exception that lists both layouts.
        if (! _infoPolicymunicipality.equals(_existingPolicymunicipality)) {
          throw new IllegalStateException("Migration didn't properly handle policymunicipality(dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom).\n"
                  + " Expected:\n" + _infoPolicymunicipality + "\n"
                  + " Found:\n" + _existingPolicymunicipality);
        }
      }
    }, "da5ea50ebe449d9d818cadca8285ee0c", "e66df2b3cbd0f2bfed47d68e4d0d54c3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the policy table is tracked for changes.
    return new InvalidationTracker(this, "policymunicipality");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `policymunicipality`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends and moves logged changes into the main
      // database file. VACUUM is skipped while a transaction is still open, because SQLite cannot
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PolicyMunicipalityDAO policyMunicipalityDAO() {
    // The unlocked read skips the lock once a DAO exists, and the second check inside the lock
    // stops two threads from each creating one.
    if (_policyMunicipalityDAO != null) {
      return _policyMunicipalityDAO;
    } else {
      synchronized(this) {
        if(_policyMunicipalityDAO == null) {
          _policyMunicipalityDAO = new PolicyMunicipalityDAO_Impl(this);
        }
        return _policyMunicipalityDAO;
      }
    }
  }
}
