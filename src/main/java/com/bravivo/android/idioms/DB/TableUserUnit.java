package com.bravivo.android.idioms.DB;

/**
 * Names for user_unit. learned_count and tested_count default to 0 when a row is inserted without
 * them.
 */
public class TableUserUnit {
    /**
     * The table user_unit stores User info about learned tested (and other later) unit
     */
    public static String TABLE_NAME = "user_unit";
    public static String COLUMN_ID = "id";
    public static String COLUMN_USER_ID = "user_id";
    public static String COLUMN_UNIT_ID = "unit_id";
    public static String COLUMN_LEARNED_COUNT = "learned_count";
    public static String COLUMN_TESTED_COUNT = "tested_count";
}
