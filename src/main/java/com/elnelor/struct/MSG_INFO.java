package com.elnelor.struct;

/**
 * Holder for a param and result pair; both start null.
 */
public class MSG_INFO {
    public String param;
    public String result;
}
