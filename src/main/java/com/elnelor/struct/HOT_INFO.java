/*
 * Mutable holder for one hot area: a float rectangle from x, y, width and height, plus text and
 * sound data.
 */
package com.elnelor.struct;

public class HOT_INFO {
    public int index;
    public String name;
    public String text;
    public String hint;
    public int type;
    public float x;
    public float y;
    public float width;
    public float height;
    public String soundFile;
    public int enTrack;
    public int chTrack;
    public String extra;
}
