package jp.co.lorrara.networkconnectivity.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.dto.LifelogInfo;

/**
 * SDKのデータベース (ConnLibNEW.db). キーと値の行を保存する.
 */
public final class LifelogDatabase {

    public static final String DATABASE_NAME = "ConnLibNEW.db";

    private static LifelogDatabase instance = null;

    private static Helper helper = null;

    public static synchronized LifelogDatabase getInstance() {
        if (instance == null) {
            instance = new LifelogDatabase();
        }
        return instance;
    }

    private static synchronized SQLiteDatabase open(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public static List<LifelogInfo> findByKey(Context context, String key) {
        List<LifelogInfo> result = new ArrayList<LifelogInfo>();
        Cursor cursor = open(context).query("lifelog", new String[]{"id", "key", "value"}, "key = ?",
                new String[]{key}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LifelogInfo info = new LifelogInfo();
                info.id = cursor.getLong(0);
                info.key = cursor.getString(1);
                info.value = cursor.getString(2);
                result.add(info);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static long insert(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return open(context).insert("lifelog", null, values);
    }

    public static void delete(Context context, long id) {
        open(context).delete("lifelog", "id = ?", new String[]{String.valueOf(id)});
    }

    public static void deleteByKey(Context context, String key) {
        open(context).delete("lifelog", "key = ?", new String[]{key});
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE lifelog (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
