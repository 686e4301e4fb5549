package com.elnelor.struct;

/**
 * Plain mutable holder; position and size floats start at 0 and strings start null.
 */
public class HOT_INFO {
    public int index;
    public String name;
    public String text;
    public String hint;
    public int type;
    public float pointX;
    public float pointY;
    public float width;
    public float height;
}
