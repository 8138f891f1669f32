/*
 * Creates and upgrades the app's local SQLite database through SQLiteOpenHelper. The constructor
 * only records the name and version. Android calls onCreate when the database file does not exist
 * yet, and it builds four tables from the name constants in the Table classes. Android calls
 * onUpgrade when the stored version is below DATABASE_VERSION, and it adds the error type column
 * to user_error.
 */
package com.bravivo.android.idioms.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "IdiomsDB";
    // Database version must be >= 1
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        // A null cursor factory gives SQLite's default cursors; raising DATABASE_VERSION is what
        // makes existing installs go through onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "";
        try {
            //create units table
            query = "CREATE TABLE " + TableUnit.TABLE_NAME + " (";
            // An INTEGER PRIMARY KEY column is SQLite's row id alias, so an insert that leaves id
            // out gets a generated number.
            query += "  " + TableUnit.COLUMN_ID + " INTEGER PRIMARY KEY,";
            query += "  " + TableUnit.COLUMN_ASSET_INDEX + " INTEGER,";
            query += "  " + TableUnit.COLUMN_TITLE + " TEXT NOT NULL";
            query += ")";
            db.execSQL(query);

            //create user table
            query = "CREATE TABLE " + TableUser.TABLE_NAME + " (";
            query += "  " + TableUser.COLUMN_ID + " INTEGER PRIMARY KEY,";
            query += "  " + TableUser.COLUMN_LOGIN + " TEXT NOT NULL,";
            query += "  " + TableUser.COLUMN_LEARNING_LANGUAGE + " TEXT NOT NULL,";
            query += "  " + TableUser.COLUMN_NATIVE_LANGUAGE + " TEXT NOT NULL";
            query += ")";
            db.execSQL(query);

            //create user_error table
            query = "CREATE TABLE " + TableUserError.TABLE_NAME + " (";
            query += "  " + TableUserError.COLUMN_ID + " INTEGER PRIMARY KEY,";
            query += "  " + TableUserError.COLUMN_USER_ID + " INTEGER NOT NULL,";
            query += "  " + TableUserError.COLUMN_UNIT_ID + " INTEGER NOT NULL,";
            query += "  " + TableUserError.COLUMN_WORD_KEY + " INTEGER NOT NULL,";
            query += "  " + TableUserError.COLUMN_ERROR_TYPE + " INTEGER NOT NULL";
            query += ")";
            db.execSQL(query);

            //create user_unit table
            query = "CREATE TABLE " + TableUserUnit.TABLE_NAME + " (";
            query += "  " + TableUserUnit.COLUMN_ID + " INTEGER PRIMARY KEY,";
            query += "  " + TableUserUnit.COLUMN_USER_ID + " INTEGER NOT NULL,";
            query += "  " + TableUserUnit.COLUMN_UNIT_ID + " INTEGER NOT NULL,";
            // DEFAULT 0 lets a user_unit row be inserted without giving either counter.
            query += "  " + TableUserUnit.COLUMN_LEARNED_COUNT + " INTEGER NOT NULL DEFAULT 0,";
            query += "  " + TableUserUnit.COLUMN_TESTED_COUNT + " INTEGER NOT NULL DEFAULT 0";
            query += ")";
            db.execSQL(query);
        } catch (Exception e) {
            Log.e("Idioms", "error in create the DB or DB already exists");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both version numbers are ignored, so every upgrade runs this same statement; SQLite adds
        // a NOT NULL column only with a non-null default, and existing rows get 1.
        try {
            String query = "ALTER TABLE " + TableUserError.TABLE_NAME + " ADD ";
            query += TableUserError.COLUMN_ERROR_TYPE + " INTEGER NOT NULL DEFAULT 1 ";
            db.execSQL(query);
        } catch (SQLException e) {
            // If the column already exists, execSQL throws and the error is only logged.
            Log.e("Idioms", "error in onUpgrade. Updating from db v.1 to v2!");
        }
    }
}
