/*
 * Mutable holder for one part of a book; startPage starts at 0.
 */
package com.elnelor.struct;

public class PART_INFO {
    public int partId;
    public String bookId;
    public String title;
    public String name;
    public String image;
    public int startPage;
}
