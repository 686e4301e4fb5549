package com.elnelor.struct;

/**
 * Plain mutable holder; defaultValue starts at 0 and the strings start null.
 */
public class SETUI_INFO {
    public String value;
    public String key;
    public String title;
    public String options;
    public int defaultValue;
}
