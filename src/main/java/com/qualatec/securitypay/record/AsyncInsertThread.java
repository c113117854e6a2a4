/*
 * Background insert used by PayRecordStore.saveRecord when sync is false. It writes the store's
 * payload JSON into the record column of the store's table, on its own thread, using its own
 * helper and database handle.
 */
package com.qualatec.securitypay.record;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class AsyncInsertThread extends Thread {
  private PayRecordStore store;

  AsyncInsertThread(PayRecordStore store) {
    this.store = store;
  }

  @Override
  public final void run() {
    SQLiteDatabase db = null;
    PayDbHelper helper = new PayDbHelper(this.store.appContext);
    // Failures are only printed, because the caller has already returned and gets no signal.
    try {
      db = helper.getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put("record", this.store.payload.toString());
      db.insert(this.store.tableName, null, cv);
    } catch (Exception e) {
      System.out.println(e.getMessage());
    } finally {
      // db stays null if opening fails, which is why it is checked before closing.
      if (db != null)
        db.close();
    }
  }
}
