/*
 * Mutable holder for one audio track and its book; playing, repeat, shuffled, locked and
 * downloaded all start false, and duration is a string.
 */
package com.elnelor.struct;

public class TRACK_INFO {
    public String name;
    public String itemName;
    public int trackType;
    public String album;
    public String artist;
    public int tag;
    public boolean playing;
    public boolean repeat;
    public boolean shuffled;
    public String enPos;
    public String filePath;
    public String bookId;
    public String bookFolder;
    public int bookVersion;
    public boolean locked;
    public boolean downloaded;
    public String duration;
}
