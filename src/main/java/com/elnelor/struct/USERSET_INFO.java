/*
 * Mutable holder of user settings, each stored as an int; a new instance has every setting at 0,
 * so code that reads it before loading sees zero for all of them.
 */
package com.elnelor.struct;

public class USERSET_INFO {
    public int autoLock;
    public int notify;
    public int language;
    public int theme;
    public int brightness;
    public int orientation;
    public int fontSize;
    public int wordSpacing;
    public int lineSpacing;
    public int pageMode;
    public int fontColor;
    public int volume;
    public int readChinese;
    public int showChinese;
    public int restReminder;
    public int examCount;
    public int autoNext;
    public int showAnswer;
    public int defaultMode;
    public int playDelayUnit;
    public int speedMode;
    public int showHotViews;
    public int autoHideBar;
}
