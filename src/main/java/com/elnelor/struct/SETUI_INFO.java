package com.elnelor.struct;

/**
 * Plain mutable holder; position starts at 0 and the strings start null.
 */
public class SETUI_INFO {
    public String settingName;
    public String label;
    public String value;
    public int position;
}
