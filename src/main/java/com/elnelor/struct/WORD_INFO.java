package com.elnelor.struct;

/**
 * Plain mutable holder; the int fields start at 0 and the strings start null.
 */
public class WORD_INFO {
    public String spelling;
    public String phonetic;
    public String meaning;
    public String pronunciation;
    public int type;
    public int difficulty;
    public String example;
    public String synonym;
    public String note;
    public int startIndex;
    public int chapter;
    public int frequency;
}
