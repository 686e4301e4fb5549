/*
 * Mutable holder for one lesson; the constructor creates an empty parts list, so a new lesson
 * starts with no parts rather than a null list.
 */
package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

public class LESSON_INFO {
    public int lessonId;
    public String bookId;
    public String description;
    public int order;
    public boolean visible;
    public boolean finished;
    /**
     * Starts empty; nothing in this class adds PART_INFO entries.
     */
    public List<PART_INFO> parts;
    public int unit;
    public String image;
    public String name;
    public String subName;
    public int page;
    public boolean hasWord;
    public boolean locked;

    public LESSON_INFO() {
        parts = new ArrayList<>();
    }
}
