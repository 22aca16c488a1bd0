/*
 * Names the database file, its version, and the two tables with their columns: a journal index
 * table and a journal messages table.
 */
package com.intel.ita.snf.lib;

/**
 * Database constants
 */
class DbUtils {

    /**
     * Has the same value as DbConstants.DB_VERSION_BASE.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "device_data.db";

    private static final String tag = DbUtils.class.getSimpleName();

    /**
     * Export result codes kept apart from DbConstants: 1 means success and -2 means error.
     */
    public static final int EXPORT_FILE_INIT_SUCCESS = 1;
    public static final int EXPORT_FILE_INIT_ERROR = -2;

    //TABLES AND COLUMNS
    public static final String JOURNAL_INDEX_TABLE = "journalIndex";
    public static final String JOURNAL_INDEX_COLUMN_ID = "JournalID";
    public static final String JOURNAL_INDEX_COLUMN_META_DATA = "MetaData";
    public static final String JOURNAL_INDEX_COLUMN_KEY = "JournalKey";
    public static final String JOURNAL_INDEX_COLUMN_STATUS = "Status";

    public static final String JOURNAL_MESSAGE_TABLE = "journalMessages";
    /**
     * Uses the same column name, "JournalID", as the index table's id column; the Status and
     * MetaData names also repeat across the two tables.
     */
    public static final String JOURNAL_MESSAGE_COLUMN_JOURNAL_ID = "JournalID";
    public static final String JOURNAL_MESSAGE_COLUMN_TIMESTAMP = "TimeStamp";
    public static final String JOURNAL_MESSAGE_COLUMN_MESSAGE_ID = "MessageID";
    public static final String JOURNAL_MESSAGE_COLUMN_MESSAGE_DATA = "MessageData";
    public static final String JOURNAL_MESSAGE_COLUMN_STATUS = "Status";
    public static final String JOURNAL_MESSAGE_COLUMN_PRIORITY = "Priority";
    public static final String JOURNAL_MESSAGE_COLUMN_META_DATA = "MetaData";

}
