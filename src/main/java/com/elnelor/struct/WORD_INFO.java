/*
 * Mutable holder for one word entry with its text forms, audio and practice state; marked and
 * error are ints rather than booleans, all ints start at 0 and the strings start null.
 */
package com.elnelor.struct;

public class WORD_INFO {
    public String english;
    public String phonetic;
    public String chinese;
    public String pronunciation;
    public int type;
    public int difficulty;
    public String example;
    public String synonym;
    public String note;
    public int startIndex;
    public int chapter;
    public int frequency;
    public int index;
    public String audioName;
    public int enWaveIndex;
    public int chWaveIndex;
    public String enList;
    public String chList;
    public String chFill;
    public String wordExt;
    public int marked;
    public int error;
}
