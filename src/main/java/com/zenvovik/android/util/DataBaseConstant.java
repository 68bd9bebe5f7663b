/*
 * Holds the SQLite table name, column names and the CREATE TABLE statement for stored messages.
 * The statement is concatenated from the name constants when the class is initialized, so renaming
 * a column constant also changes the schema string.
 */
package com.zenvovik.android.util;

public class DataBaseConstant {
    public static String TABLE_MESSAGES = "tbl_messages";

    public static String MESSAGE_ID = "_id";
    /**
     * The message type is stored in a column named "status", whose schema default is 'Campaign'.
     */
    public static String MESSAGE_TYPE = "status";
    public static String MESSAGE_TITLE = "title";

    public static String MESSAGE_MESSAGE = "message";
    public static String MESSAGE_LINK = "link";
    public static String MESSAGE_BUTTON1 = "button1";
    public static String MESSAGE_BUTTON2 = "button2";
    public static String MESSAGE_DATETIME = "datetime";
    public static String MESSAGE_SEEN = "seen";
    public static String MESSAGE_ADD_PARAMS = "addParams";
    /**
     * IF NOT EXISTS makes this a no-op on an existing database, so adding a column here does not
     * change tables that were already created.
     */
    public static String CREATE_TABLE_MESSAGES = " CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + "( "
            + MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MESSAGE_TYPE + " TEXT DEFAULT 'Campaign',"
            + MESSAGE_TITLE + " TEXT DEFAULT '',"
            + MESSAGE_MESSAGE + " TEXT DEFAULT '',"
            + MESSAGE_LINK + " TEXT DEFAULT '',"
            + MESSAGE_BUTTON1 + " TEXT DEFAULT '',"
            + MESSAGE_BUTTON2 + " TEXT DEFAULT '',"
            + MESSAGE_DATETIME + " LONG DEFAULT 0,"
            + MESSAGE_SEEN + " INTEGER DEFAULT 0,"
            + MESSAGE_ADD_PARAMS + " INTEGER DEFAULT 0)";
}
