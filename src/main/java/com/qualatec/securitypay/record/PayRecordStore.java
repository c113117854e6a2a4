/*
 * Keeps JSON records in the PayDbHelper tables and supports a read-then-acknowledge cycle.
 * saveRecord inserts a record, queryRecords returns the unsynced rows keyed by their _id string,
 * and markSynced sets sync=1 on those ids so later queries skip them. Each public method is static
 * and builds a short-lived store around the application context, opening and closing its own
 * database.
 */
package com.qualatec.securitypay.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import org.json.JSONObject;

public final class PayRecordStore {
  /**
   * These package fields are the hand-off to AsyncInsertThread, which reads them on its own
   * thread.
   */
  Context appContext;
  String tableName;
  JSONObject payload;

  private PayRecordStore(Context context) {
    this.appContext = context.getApplicationContext();
  }

  /**
   * Returns null for a null context or a null table array; otherwise it returns the map, which may
   * be empty.
   */
  public static HashMap queryRecords(Context context, String[] tableNames) {
    if (context == null) {
      return null;
    }
    PayRecordStore store = new PayRecordStore(context);
    HashMap records = store.readRecords(tableNames);
    return records;
  }

  public static void saveRecord(Context context, JSONObject record,
                                String tableName, boolean sync) {
    if (context == null) {
      return;
    }
    PayRecordStore store = new PayRecordStore(context);
    if (record == null) {
      return;
    }
    store.tableName = tableName;
    store.payload = record;
    // With sync the record is written on the calling thread, otherwise off it.
    if (!sync) {
      new AsyncInsertThread(store).start();
      return;
    }
    SQLiteDatabase db = null;
    PayDbHelper helper = new PayDbHelper(store.appContext);
    try {
      db = helper.getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put("record", store.payload.toString());
      db.insert(store.tableName, null, cv);
    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * synchronized locks only the fresh store built per call, so separate queryRecords calls are not
   * serialized against each other.
   */
  private synchronized HashMap readRecords(String[] tableNames) {
    if (tableNames == null) {
      return null;
    }
    HashMap records = new HashMap();
    SQLiteDatabase db = null;
    Cursor c = null;
    PayDbHelper helper = new PayDbHelper(this.appContext);
    // An exception anywhere, such as an unparsable record text, silently skips all remaining rows
    // and tables, and the partial map is still returned.
    try {
      db = helper.getWritableDatabase();
      for (int k = 0; k < tableNames.length; k++) {
        String tableName = tableNames[k];
        if (c != null) {
          c.close();
        }
        // Table names are concatenated into the SQL unquoted, so each entry must be a plain
        // existing table name.
        c = db.rawQuery("SELECT * FROM " + tableName, null);
        int[] deletedIds = null;
        if ((c != null) && (c.moveToFirst())) {
          // Caps each table at 200 rows. With 230 rows, numOfRemains is 30, and the ids of the
          // first 30 rows the cursor yields are collected for deletion whether synced or not.
          // Unsynced ones among them are still put in the result map.
          int numOfRemains = c.getCount() - 200;
          if (numOfRemains > 0) {
            deletedIds = new int[numOfRemains];
          }
          int i = 0;
          do {
            // By CREATE TABLE order, column 1 is record and column 2 is sync. Only rows with sync
            // 0 enter the map, keyed by _id read as a string.
            JSONObject record = new JSONObject(c.getString(1));
            if (c.getInt(2) == 0) {
              records.put(c.getString(0), record);
            }
            if (i < numOfRemains) {
              deletedIds[i] = c.getInt(0);
            }
            i++;
          } while (c.moveToNext());
        }
        // The collected ids are joined into one IN list, for example DELETE FROM PayRecord WHERE
        // _id IN (4,5,6).
        if ((deletedIds != null) && (deletedIds.length > 0)) {
          String deleteStmt = "DELETE FROM " + tableName + " WHERE _id IN ("
                  + deletedIds[0];
          for (int i = 1; i < deletedIds.length; i++) {
            deleteStmt = deleteStmt + "," + deletedIds[i];
          }
          deleteStmt = deleteStmt + ")";
          db.execSQL(deleteStmt);
        }
      }
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return records;
  }

  /**
   * Ids come from the map's keys, so a map from queryRecords can be passed straight back. The same
   * id list is applied to every named table, so ids read from one table also mark rows with those
   * ids in the others.
   */
  public static void markSynced(Context context, HashMap records,
                                String[] tableNames) {
    if (context == null) {
      return;
    }
    PayRecordStore store = new PayRecordStore(context);
    // An empty map returns here, which also keeps markedIds[0] below from being read out of range.
    if ((records == null) || (records.isEmpty())) {
      return;
    }
    SQLiteDatabase db = null;
    PayDbHelper helper = new PayDbHelper(store.appContext);
    try {
      db = helper.getWritableDatabase();
      for (int k = 0; k < tableNames.length; k++) {
        String tableName = tableNames[k];
        String[] markedIds = (String[]) records.keySet()
                .toArray(new String[0]);
        String updateStmt = "UPDATE " + tableName + " SET sync=1 WHERE _id IN ("
                + markedIds[0];

        for (int i = 1; i < markedIds.length; i++) {
          updateStmt = updateStmt + "," + markedIds[i];
        }
        updateStmt = updateStmt + ")";
        db.execSQL(updateStmt);
      }
    } catch (Exception e) {
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }
}
