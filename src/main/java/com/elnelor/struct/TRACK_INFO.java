package com.elnelor.struct;

/**
 * Plain mutable holder; playing, repeat and shuffled all start false.
 */
public class TRACK_INFO {
    public String trackName;
    public String itemName;
    public String title;
    public int trackType;
    public String album;
    public String artist;
    public int tag;
    public boolean playing;
    public boolean repeat;
    public boolean shuffled;
}
