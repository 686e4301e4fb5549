/*
 * Mutable holder for one exam question and its answer data, whose constructor gives it an empty
 * options list so choices can be added without a null check.
 */
package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

public class EXAM_QUEST_INFO {
    public String subject;
    public String grade;
    public int chapter;
    public int difficulty;
    public boolean multiple;
    public int number;
    public int score;

    public int questionType;
    public int fontSize;
    public String quest;
    public List<String> options;
    public String answer;
    public String analysis;
    public String questId;
    /**
     * optionCount is a separate int that is not updated when options changes, so the two can
     * differ.
     */
    public int optionCount;
    public boolean marked;

    public EXAM_QUEST_INFO() {
        options = new ArrayList<>();
    }
}
