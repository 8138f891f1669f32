package com.bravivo.android.idioms.DB;

/**
 * Table and column names for the unit table, used by DatabaseHelper.
 */
public class TableUnit {

    /**
     * The table units contains the lessons directories,
     */
    public static String TABLE_NAME = "unit";
    public static String COLUMN_ID = "id";
    public static String COLUMN_ASSET_INDEX = "asset_index";
    public static String COLUMN_TITLE = "title";

}
