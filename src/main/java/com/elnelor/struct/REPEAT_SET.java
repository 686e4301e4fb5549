package com.elnelor.struct;

/**
 * Plain mutable holder; index, positions and repeatCount all start at 0.
 */
public class REPEAT_SET {
    public int index;
    public int partId;
    public int startPos;
    public int endPos;
    public int repeatCount;
}
