package com.elnelor.struct;

/**
 * Holder for a title and content pair; both start null.
 */
public class MSG_INFO {
    public String title;
    public String content;
}
