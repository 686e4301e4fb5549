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
    public String waveFile;
    public int enPos;
    public int chPos;
    public String extra;
    public float x;
    public float y;
    public String soundFile;
    public int trackStart;
    public int trackEnd;
    public String extraText;
    public String hotTextInfo;
}
