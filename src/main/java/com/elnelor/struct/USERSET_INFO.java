package com.elnelor.struct;

/**
 * Plain mutable holder of int settings; every one starts at 0 until assigned.
 */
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
    public int clickMode;
    public int playInterval;
    public int playSpeed;
    public int readChinese;
    public int showHot;
    public int showChinese;
    public int autoHideBtn;
    public int restReminder;
    public int examCount;
    public int autoNext;
    public int showAnswer;
    public int defaultMode;
    public int playDelayUnit;
    public int wordInterval;
    public int speedMode;
    public int playbackSpeedIndex;
    public int playOrder;
    public int readMode;
    public int showHotViews;
    public int showHotText;
    public int autoHideBar;
    public int questScope;
    public int autoAdvance;
    public int showAnswerOnError;
}
