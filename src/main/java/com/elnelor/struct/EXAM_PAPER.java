package com.elnelor.struct;

/**
 * Plain mutable holder; finished starts false and score starts at 0.
 */
public class EXAM_PAPER {
    public String paperName;
    public String title;
    public String paperId;
    public boolean finished;
    public int score;
}
