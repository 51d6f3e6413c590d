/*
 * Stores records keyed by user, app and info name in one SQLite table, PRIVACY_DATA, inside
 * "privacy.db" at schema version 1. A single lazily built instance opens a writable database once,
 * during construction, and every method runs its statement in its own transaction on that shared
 * handle. Inserts stamp the current time, deletes match all three keys, the update re-keys rows
 * held under uid "0", and queries map rows back to TaskData by column position. Failures are
 * logged and swallowed, so callers never see an exception, and a failed query returns the rows
 * collected before the failure.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import java.util.ArrayList;

import tv.athena.klog.api.KLog;

public final class PrivacyDbHelper extends SQLiteOpenHelper {

    public static PrivacyDbHelper instance;
    /**
     * Opened while the helper is being constructed, so building the helper already creates or
     * opens the file and runs onCreate for a new database.
     */
    public final SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

    public PrivacyDbHelper(Context context) {
        super(context, "privacy.db", null, 1);
    }

    /**
     * The first check avoids the lock once the helper exists; the second, inside the lock, keeps
     * two racing threads from each building a helper.
     */
    public static PrivacyDbHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PrivacyDbHelper.class) {
            if (instance == null) {
                instance = new PrivacyDbHelper(PrvControlManager.getInstance().getContext());
            }
            return instance;
        }

    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes 0 to 5 that queryRecords reads; _ID is an
        // INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS PRIVACY_DATA(" +
                "_ID INTEGER PRIMARY KEY, _UID VARCHAR(100)," +
                "_APPID VARCHAR(100)," +
                "_INFONAME VARCHAR(100), " +
                "_CONTENT TEXT," +
                "_TIME LONG" +
                ")");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public final void insertRecord(TaskData taskData) {
        // A null or empty info name stores and logs nothing.
        if (TextUtils.isEmpty(taskData.infoName)) {
            return;
        }
        KLog.d("prv_sdk-sql", "insert: " + taskData.toString() + ": " + System.currentTimeMillis());
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("_UID", taskData.uid);
            values.put("_APPID", taskData.appId);
            values.put("_INFONAME", taskData.infoName);
            values.put("_CONTENT", taskData.content);
            // The time comes from the clock at insert, so any time already set on taskData is
            // ignored.
            values.put("_TIME", System.currentTimeMillis());
            long result = sqLiteDatabase.insert("PRIVACY_DATA", null, values);
            // insert reports a failure as -1 rather than throwing, so the transaction still
            // commits and the log shows -1; a thrown exception skips this line and endTransaction
            // rolls back.
            sqLiteDatabase.setTransactionSuccessful();
            KLog.d("prv_sdk-sql", "insert success: " + result);
        } catch (Exception e) {
            KLog.e("prv_sdk-sql", "insert fail: " + e.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public final void deleteRecord(TaskData taskData) {
        sqLiteDatabase.beginTransaction();
        try {
            // Every row matching all three keys goes, so repeated inserts of the same info name
            // are removed together.
            sqLiteDatabase.delete("PRIVACY_DATA", "_UID = ? AND _APPID = ? AND _INFONAME = ?", new String[]{taskData.uid, taskData.appId, taskData.infoName});
            sqLiteDatabase.setTransactionSuccessful();
            KLog.d("prv_sdk-sql", "remove success");
        } catch (Exception e) {
            KLog.e("prv_sdk-sql", "remove fail: " + e.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    // Moves records stored under uid "0" to the given uid.
    public final void updateRecord(TaskData taskData) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("_UID", taskData.uid);
            values.put("_APPID", taskData.appId);
            // Only rows of the same app move; _APPID is written back unchanged, and when
            // taskData.uid is "0" the rows stay as they were.
            sqLiteDatabase.update("PRIVACY_DATA", values, "_UID = ? AND _APPID = ?", new String[]{"0", taskData.appId});
            sqLiteDatabase.setTransactionSuccessful();
            KLog.d("prv_sdk-sql", "update success");
        } catch (Exception e) {
            KLog.e("prv_sdk-sql", "update fail: " + e.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public final ArrayList<TaskData> queryRecords(TaskData taskData) {
        ArrayList<TaskData> taskDataList = new ArrayList<TaskData>();
        sqLiteDatabase.beginTransaction();
        try {
            // A null uid or appId cannot be bound as a string argument, so the call throws, the
            // catch logs it and an empty list is returned.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM PRIVACY_DATA where _UID = ? AND _APPID = ?", new String[]{taskData.uid, taskData.appId});
            TaskData taskDataTemp;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    taskDataTemp = new TaskData();
                    // Indexes follow the CREATE TABLE order: 0 _ID, 1 _UID, 2 _APPID, 3 _INFONAME,
                    // 4 _CONTENT, 5 _TIME.
                    taskDataTemp.id = cursor.getInt(0);
                    taskDataTemp.uid = cursor.getString(1);
                    taskDataTemp.appId = cursor.getString(2);
                    taskDataTemp.infoName = cursor.getString(3);
                    taskDataTemp.content = cursor.getString(4);
                    taskDataTemp.time = cursor.getLong(5);
                    taskDataList.add(taskDataTemp);
                }
                cursor.close();
            }
            sqLiteDatabase.setTransactionSuccessful();
            KLog.d("prv_sdk-sql", "query success: " + taskDataList.size() + " : " + taskDataList.toString());
        } catch (Exception e) {
            KLog.e("prv_sdk-sql", "query fail: " + e.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return taskDataList;
    }

}
