package com.elnelor.struct;

/**
 * Holder for a float pair; every field starts at 0.
 */
public class FLOAT_POINT {
    public float pointY;
    public float pointX;
    public float x;
    public float y;
    public float start;
    public float end;
}
