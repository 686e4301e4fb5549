package com.elnelor.struct;

/**
 * Plain mutable holder; all five string fields start null until assigned.
 */
public class EXAMHIS_PAPER {
    public String paperId;
    public String title;
    public String examTime;
    public String path;
    public String code;
}
