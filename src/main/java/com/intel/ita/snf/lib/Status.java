/*
 * Single-letter status codes, with a distinct value for each state.
 */
package com.intel.ita.snf.lib;

public class Status {

    public static final String STATUS_NEW = "N";
    public static final String STATUS_SENT = "S";
    public static final String STATUS_ACK = "A";
    public static final String STATUS_DELETE = "D";
}
