/*
 * Mutable holder for a repeat range given by start and end positions and pages.
 */
package com.elnelor.struct;

public class REPEAT_MARK {
    public String title;
    public int partId;
    public int startPos;
    public int endPos;
    public int repeatCount;
    public int startPage;
    public int endPage;
}
