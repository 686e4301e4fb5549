/*
 * Mutable holder for one question with its options, answer and audio data; the constructor sets
 * options to an empty list so choices can be added at once.
 */
package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

public class QUEST_INFO {
    public String subject;
    public String grade;
    public int chapter;
    public int questType;
    public int difficulty;
    public boolean multiple;
    public int number;
    public int score;
    public String answer;

    public List<String> options;
    public String analysis;
    public int index;
    public String question;
    public boolean marked;
    public String title;
    public int audioIndex;
    /**
     * optionCount is a separate int that nothing here keeps in step with the size of options.
     */
    public int optionCount;
    public String audioName;
    public int errorFlags;

    public QUEST_INFO() {
        options = new ArrayList<>();
    }
}
