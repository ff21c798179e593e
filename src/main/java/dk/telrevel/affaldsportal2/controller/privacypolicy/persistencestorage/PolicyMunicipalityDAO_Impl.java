/*
 * Runs the policy DAO against the SQLite table policymunicipality, which holds one row per
 * municipality code with a policy version and a seen flag. Each write runs inside a transaction
 * that commits only if setTransactionSuccessful is reached, so an exception ends it with a
 * rollback. The delete statements are shared prepared statements, borrowed with acquire and handed
 * back with release in finally. The lookup uses a pooled query that is released the same way.
 */
package dk.telrevel.affaldsportal2.controller.privacypolicy.persistencestorage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import dk.telrevel.affaldsportal2.renoweb.model.privacymodels.data_classes.PolicyMunicipalityRoom;

@SuppressWarnings("unchecked")
public final class PolicyMunicipalityDAO_Impl implements PolicyMunicipalityDAO {
  private final RoomDatabase __db;

  /**
   * Binds a PolicyMunicipalityRoom to the insert statement; positions 1 to 3 follow the column
   * list in createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPolicyMunicipalityRoom;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PolicyMunicipalityDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPolicyMunicipalityRoom = new EntityInsertionAdapter<PolicyMunicipalityRoom>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a second insert for the same code overwrite the existing row instead of
        // failing. Storing version 2 for a code that holds version 1 leaves one row with version
        // 2.
        return "INSERT OR REPLACE INTO `policymunicipality`(`municipalitycode`,`policyversion`,`seen`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PolicyMunicipalityRoom value) {
        // A null code or version is bound as SQL NULL, which the NOT NULL columns of the table
        // reject when the statement runs.
        if (value.getMunicode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMunicode());
        }
        if (value.getPolicyVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPolicyVersion());
        }
        final int _tmp;
        // seen is stored as the integer 1 for true and 0 for false, and the lookup maps any
        // non-zero value back to true.
        _tmp = value.getSeen() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM policymunicipality";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM policymunicipality WHERE municipalitycode = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPolicy(PolicyMunicipalityRoom policy) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPolicyMunicipalityRoom.insert(policy);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(String municode) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // With a null code the condition becomes municipalitycode = NULL, which SQL never treats as
      // true, so no row is deleted.
      if (municode == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, municode);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public PolicyMunicipalityRoom getPolicyForMunicipality(String municode) {
    // The lookup runs outside any transaction. The code is the table's primary key, so at most one
    // row matches and only the first row is read.
    final String _sql = "SELECT * FROM policymunicipality WHERE municipalitycode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code matches no row, so the method returns null.
    if (municode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, municode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name, and getColumnIndexOrThrow throws if the table lacks
      // one of these columns.
      final int _cursorIndexOfMunicipalitycode = _cursor.getColumnIndexOrThrow("municipalitycode");
      final int _cursorIndexOfPolicyVersion = _cursor.getColumnIndexOrThrow("policyversion");
      final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
      final PolicyMunicipalityRoom _result;
      if(_cursor.moveToFirst()) {
        final String _tmpMunicipalitycode;
        _tmpMunicipalitycode = _cursor.getString(_cursorIndexOfMunicipalitycode);
        final String _tmpPolicyVersion;
        _tmpPolicyVersion = _cursor.getString(_cursorIndexOfPolicyVersion);
        final boolean _tmpSeen;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSeen);
        _tmpSeen = _tmp != 0;
        _result = new PolicyMunicipalityRoom(_tmpMunicipalitycode,_tmpPolicyVersion,_tmpSeen);
      } else {
        // When there is no row the result is null, which callers take to mean the policy was never
        // stored.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including exceptions, closing the cursor and returning the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }
}
