/*
 * Mutable holder for one exam paper; finished and locked start false, and score and questionCount
 * start at 0.
 */
package com.elnelor.struct;

public class EXAM_PAPER {
    public String name;
    public String title;
    public String paperId;
    public boolean finished;
    public int score;
    public String code;
    public int questionCount;
    public boolean locked;
    public String bookId;
}
