package com.elnelor.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable holder; visible and finished start false.
 */
public class LESSON_INFO {
    public int lessonId;
    public String bookId;
    public String title;
    public String description;
    public int order;
    public boolean visible;
    public boolean finished;
    public List<PART_INFO> parts;
    public int unit;
    public String subject;
    public String image;
    public int startPage;
    public boolean matched;
    public String name;
    public String caption;
    public String subName;
    public String subtitle;
    public int page;
    public int track;
    public int trackId;
    public String iconPath;
    public boolean hasWord;
    public boolean locked;
    public List<PART_INFO> children;

    /**
     * Parts and children start as empty lists, so adding needs no null check unless the field is
     * reassigned.
     */
    public LESSON_INFO() {
        parts = new ArrayList<>();
        children = new ArrayList<>();
    }
}
