/*
 * The push SDK's database: text values by key (tokens of each push channel and the like) and the
 * state of each push message by id. getAllToken lists the stored third-party channel tokens as
 * {"type": mask, "token": value}, with the masks of PushTokenBindHdid (the push server's own
 * token, mask 0, is not one of them).
 */
package com.yy.pushsvc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PushDBHelper";
    private static final String DB_NAME = "yypush.db";
    private static final String T_STR = "str_kv";
    private static final String T_MSG = "msg_state";
    private static volatile PushDBHelper sInstance;

    private PushDBHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static PushDBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushDBHelper.class) {
                if (sInstance == null) sInstance = new PushDBHelper(context);
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_STR + " (k TEXT PRIMARY KEY, v TEXT)");
        db.execSQL("CREATE TABLE " + T_MSG + " (msgid INTEGER PRIMARY KEY, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addOrUpdateStrKey2StrVal(String key, String val) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", val);
        getWritableDatabase().insertWithOnConflict(T_STR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized boolean hasStrKey(String key) {
        return getStrVal(key) != null;
    }

    /** The value under key, or null. */
    public synchronized String getStrVal(String key) {
        try (Cursor c = getReadableDatabase().query(T_STR, new String[]{"v"}, "k = ?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public synchronized void removeAccountFromDB(String account) {
        getWritableDatabase().delete(T_STR, "k = ?", new String[]{"account_" + account});
    }

    public synchronized void addMsgState(long msgId, long state) {
        ContentValues values = new ContentValues();
        values.put("msgid", msgId);
        values.put("state", state);
        getWritableDatabase().insertWithOnConflict(T_MSG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Records a message or notification event of a channel: the message's state becomes recordType
     * (2 arrived, 4 clicked).
     */
    public synchronized void recordNotification(String channelType, long recordType, long pushId, long msgId) {
        PushLog.log(TAG, "recordNotification channel=" + channelType + ", type=" + recordType + ", pushid=" + pushId + ", msgid=" + msgId);
        addMsgState(msgId, recordType);
    }

    /** True when a message with this id was already recorded. */
    public synchronized boolean isDuplicateMsg(long msgId) {
        try (Cursor c = getReadableDatabase().query(T_MSG, new String[]{"state"}, "msgid = ?", new String[]{String.valueOf(msgId)}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized JSONArray getAllToken() {
        JSONArray array = new JSONArray();
        Map<Integer, String> types = PushTokenBindHdid.getTokenMaskToType();
        for (Map.Entry<Integer, String> type : types.entrySet()) {
            if (type.getKey() == 0) continue;
            String token = getStrVal(type.getValue());
            if (token == null || token.isEmpty()) continue;
            try {
                array.put(new JSONObject().put("type", type.getKey()).put("token", token));
            } catch (Exception e) {
                PushLog.log(TAG, "getAllToken: " + e);
            }
        }
        return array;
    }
}
