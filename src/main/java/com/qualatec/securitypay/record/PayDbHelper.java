/*
 * Opens the version 1 SQLite database behind PayRecordStore and creates its two tables, PayRecord
 * and InitRecord. Both tables share one layout: an autoincrement _id, the record text, and a sync
 * flag that defaults to 0, meaning not yet synced.
 */
package com.qualatec.securitypay.record;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PayDbHelper extends SQLiteOpenHelper {
  public PayDbHelper(Context context) {
    super(context, "tw_security_pay", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {

    try {
      db.execSQL(
              "CREATE TABLE IF NOT EXISTS PayRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, sync INT DEFAULT 0);");
      db.execSQL(
              "CREATE TABLE IF NOT EXISTS InitRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, sync INT DEFAULT 0);");
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Any version change drops both tables and recreates them, so stored records are discarded
   * rather than migrated.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int currentVersion,
                              int latestVersion) {

    db.execSQL("DROP TABLE IF EXISTS PayRecord");
    db.execSQL("DROP TABLE IF EXISTS InitRecord");
    onCreate(db);
  }
}
