package com.bravivo.android.idioms.DB;

/**
 * Names for user_error. The error_type column is added to existing databases by
 * DatabaseHelper.onUpgrade.
 */
public class TableUserError {

    /**
     * The table user_error stores word error for the current user
     */
    public static String TABLE_NAME = "user_error";
    public static String COLUMN_ID = "id";
    public static String COLUMN_USER_ID = "user_id";
    public static String COLUMN_UNIT_ID = "unit_id";
    public static String COLUMN_WORD_KEY = "word_key";
    public static String COLUMN_ERROR_TYPE = "error_type";
}
