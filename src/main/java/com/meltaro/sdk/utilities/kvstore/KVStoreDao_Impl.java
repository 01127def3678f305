/*
 * Implements the key-value DAO over a Room table kv_property with text columns key and value. Its
 * methods take a Continuation and run their SQL through CoroutinesRoom.execute. The constructor
 * builds one insertion adapter and two shared statements, and every later write reuses them. The
 * entity insert, the delete and the clear each begin, mark successful and end their own
 * transaction around one statement, while the key/value insert hands off to the interface's
 * default implementation inside withTransaction. The read binds one argument to a pooled query and
 * returns the first row's value or null.
 */
package com.meltaro.sdk.utilities.kvstore;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class KVStoreDao_Impl implements KVStoreDao {
  private final RoomDatabase db;

  /**
   * Binds key to placeholder 1 and value to placeholder 2 of an INSERT OR REPLACE, so on a
   * constraint conflict the existing row is replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter<KVProperty> insertionAdapterOfKVProperty;

  private final SharedSQLiteStatement preparedStmtOfDeleteKVPropertyByKey;

  private final SharedSQLiteStatement preparedStmtOfClearAllKVProperties;

  public KVStoreDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfKVProperty = new EntityInsertionAdapter<KVProperty>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, KVProperty value) {
        // Null fields go through bindNull rather than bindString; placeholder indexes start at 1.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `kv_property` (`key`,`value`) VALUES (?,?)";
      }
    };
    // Each shared statement compiles its SQL once and lends it out, so every acquire below is
    // paired with a release in a finally block to let the next caller reuse it.
    this.preparedStmtOfDeleteKVPropertyByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kv_property WHERE `key` = ?";
        return _query;
      }
    };
    this.preparedStmtOfClearAllKVProperties = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kv_property";
        return _query;
      }
    };
  }

  @Override
  public Object insertKVProperty(final KVProperty kvProperty,
      Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable on its transaction executor.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapterOfKVProperty.insert(kvProperty);
          // If insert throws, this line is skipped and endTransaction in the finally block rolls
          // the insert back.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertKVProperty(final String key, final String value,
      Continuation<? super Unit> continuation) {
    // Whatever writes the default implementation makes run in one transaction, so they commit or
    // roll back together.
    return RoomDatabaseKt.withTransaction(db, (__cont) -> KVStoreDao.DefaultImpls.insertKVProperty(KVStoreDao_Impl.this, key, value, __cont), continuation);
  }

  @Override
  public Object deleteKVPropertyByKey(final String key, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteKVPropertyByKey.acquire();
        int _argIndex = 1;
        // A null key binds NULL, and since key = NULL is never true in SQL, no row is deleted.
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, key);
        }
        db.beginTransaction();
        try {
          // The affected-row count is discarded, so deleting a key that is absent completes
          // normally.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          preparedStmtOfDeleteKVPropertyByKey.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearAllKVProperties(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = preparedStmtOfClearAllKVProperties.acquire();
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          preparedStmtOfClearAllKVProperties.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getKVPropertyByKey(final String key, Continuation<? super String> continuation) {
    final String _sql = "SELECT `value` FROM kv_property WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The signal lets cancelling the calling coroutine abort the running query; false means the
    // read uses no transaction executor.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final String _result;
          // An absent key and a stored NULL value both yield null, so callers cannot tell them
          // apart.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Releasing returns the query object to Room's shared pool, so _statement must not be
          // used afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * The list is empty because both columns map straight to String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
