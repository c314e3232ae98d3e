/*
 * Opens the local SQLite database and defines the user_history table of saved accounts;
 * SQLiteOpenHelper runs onCreate when the file is first created and onUpgrade when the stored
 * version is older than DATABASE_VERSION.
 */
package com.lk.oversea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lk_userinfor.db";

    private static final int DATABASE_VERSION = 1;
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("DROP TABLE IF EXISTS user_history");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL, password TEXT, is_random_password INTEGER, last_login_time long, status INTEGER,visitor INTEGER)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// With DATABASE_VERSION still 1 this is not reached; once raised, it only adds the other
    	// column.
    	db.execSQL("ALTER TABLE user_history ADD COLUMN other STRING");
    }
}
