package com.elnelor.struct;

/**
 * Plain mutable holder; defIndex starts at 0 and the strings start null.
 */
public class SETUI_INFO {
    public String name;
    public String text;
    public String value;
    public int defIndex;
    public String selItem;
    public String key;
    public String title;
    public String options;
    public int defaultValue;
}
