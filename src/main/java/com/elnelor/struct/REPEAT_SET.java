/*
 * Mutable holder for a repeat range given by start and end index and page, plus a mode.
 */
package com.elnelor.struct;

public class REPEAT_SET {
    public int index;
    public int partId;
    public int startIndex;
    public int endIndex;
    public int repeatCount;
    public int startPage;
    public int endPage;
    public int repeatMode;
}
