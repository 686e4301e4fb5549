/*
 * Mutable holder describing one book; text fields start null, and pageCount and tag start at 0.
 */
package com.elnelor.struct;

public class BOOK_INFO {
    public String name;
    public String code;
    public int pageCount;
    public String author;
    public int tag;
    public String id;
    public String appId;
    public String image;
    public String iconImage;
}
