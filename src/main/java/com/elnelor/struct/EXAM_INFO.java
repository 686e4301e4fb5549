/*
 * Mutable holder of exam text; every field, times included, is a String starting null.
 */
package com.elnelor.struct;

public class EXAM_INFO {
    public String title;
    public String startTime;
    public String endTime;
    public String grade;
    public String subject;
    public String location;
    public String description;
    public String note;
}
