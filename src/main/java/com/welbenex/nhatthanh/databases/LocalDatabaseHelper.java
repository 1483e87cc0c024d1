/*
 * Creates the app's local tables the first time SQLiteOpenHelper finds no database file. It also
 * seeds row id 1 of server and quytrinh, so both single-row tables exist before anything is saved
 * into them. Later opens reuse the file and never run onCreate again.
 */
package com.welbenex.nhatthanh.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store. Callers read columns by position, so the column order is fixed:
 * "server" holds the connection settings (row id = 1), "quytrinh" the chosen work step (row id = 1)
 * and "nangsuat" one row per recorded unit until it is uploaded.
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "nhatthanh.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value makes it
     * call onUpgrade on an existing install instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public LocalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE server (id INTEGER PRIMARY KEY, ip TEXT, database TEXT, user TEXT, pass TEXT)");
        db.execSQL("INSERT INTO server (id, ip, database, user, pass) VALUES (?, ?, ?, ?, ?)",
                new Object[]{1, "", "", "", ""});
        db.execSQL("CREATE TABLE quytrinh (id INTEGER PRIMARY KEY, ten_quytrinh TEXT, id_quytrinh TEXT, id_ghepld TEXT, "
                + "id_nhanvien TEXT, id_congviec TEXT, id_bangso TEXT)");
        // Only id is set, so every other quytrinh column reads null until a step is chosen.
        db.execSQL("INSERT INTO quytrinh (id) VALUES (?)", new Object[]{1});
        // There is no key column, so each recorded unit is its own row. Uploaded starts as the
        // text '0' until the row is marked '1'.
        db.execSQL("CREATE TABLE nangsuat (Id_ghepld TEXT, Ngay_gio TEXT, Thoi_giangiay TEXT, Uploaded TEXT DEFAULT '0', "
                + "ID_nhanvien TEXT, ID_congviec TEXT, ID_bangso TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
