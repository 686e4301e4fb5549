/*
 * Mutable holder for one entry of a book, mixing identity, file details and selection state;
 * booleans start false, so a new item is neither selected nor enabled.
 */
package com.elnelor.struct;

public class BOOK_ITEM {
    public String bookName;
    public int itemType;
    public int index;
    public String bookId;
    public int itemId;
    public int count;
    public String path;
    public String code;
    public boolean selected;
    public boolean enabled;
    public int tag;
    public String fileName;
    public int fileSize;
    public int version;
    public int fileFlag;
    public int kind;
    public boolean locked;
    public String bookFile;
}
