package com.elnelor.struct;

/**
 * Plain mutable holder; selected and enabled both start false, so an item is disabled until a
 * caller sets enabled.
 */
public class BOOK_ITEM {
    public String itemName;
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
}
