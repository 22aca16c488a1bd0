/*
 * Gathers shared constants for the database layer: integer result codes, SQL column-type
 * fragments, aggregate function names and schema version numbers.
 */
package com.intel.ita.snf.lib;

/**
 * Database constants
 */

class DbConstants {

    //error code values
    public static final int ERROR_CODE_SUCCESS = 1;
    /**
     * Apart from success (1) and no rows affected (0), each result code here is negative.
     */
    public static final int ERROR_CODE_OPERATION_FAILED = -1;
    public static final int ERROR_CODE_DB_CREATION_FAILED = -2;
    public static final int ERROR_CODE_DB_DROP_FAILED = -3;
    public static final int ERROR_CODE_NONE_OF_THE_ROWS_AFFECTED = 0;
    public static final int ERROR_CODE_NULL_POINTER = -999;

    public static final int ERROR_CODE_INVALID_OBJECT = -100;
    public static final int ERROR_CODE_INVALID_WHERE_CONDITION = -101;

    //data types
    public static final String DATA_TYPE_INTEGER = "INTEGER";
    public static final String DATA_TYPE_REAL = "REAL";
    /**
     * SQL type and constraint keywords, kept as plain strings.
     */
    public static final String DATA_TYPE_INTEGER_PRIMARY_KEY = "INTEGER PRIMARY KEY NOT NULL";
    public static final String DATA_TYPE_REAL_PRIMARY_KEY = "REAL PRIMARY KEY NOT NULL";
    public static final String DATA_TYPE_NUMERIC = "NUMERIC";
    public static final String DATA_TYPE_TEXT = "TEXT";
    public static final String DATA_TYPE_FOREIGN_KEY = "FOREIGN KEY";
    public static final String REFERENCES = "REFERENCES";
    public static final String DATA_PRIMARY_KEY = "PRIMARY KEY";
    public static final String DATA_AUTO_INCREMENT = "AUTO INCREMENT";


    //db functions
    public static final String DB_FUNCTION_MAX = "max";
    public static final String DB_FUNCTION_MIN = "min";

    //db versions
    public static final int DB_VERSION_BASE = 1;
    /**
     * Version numbers rise in order from the base value of 1.
     */
    public static final int DB_VERSION_UPDATED = 2;
    public static final int DB_VERSION_ALTERED = 3;
}
