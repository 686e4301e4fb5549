package com.elnelor.struct;

/**
 * Plain mutable holder; all string fields start null until assigned.
 */
public class EXAMHIS_PAPER {
    public String paperId;
    public String title;
    public String examTime;
    public String path;
    public String code;
    public String bookId;
    public String bookName;
}
