/*
 * Holds the table and column names of the user table, which DatabaseHelper uses to build its
 * CREATE TABLE statement.
 */
package com.bravivo.android.idioms.DB;

public class TableUser {

    /**
     * The table user contains the registered user
     */
    public static String TABLE_NAME = "user";
    public static String COLUMN_ID = "id";
    public static String COLUMN_LOGIN = "login";
    public static String COLUMN_LEARNING_LANGUAGE = "learningLanguage";
    public static String COLUMN_NATIVE_LANGUAGE = "nativeLanguage";
}
