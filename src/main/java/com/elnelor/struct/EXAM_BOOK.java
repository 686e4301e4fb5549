/*
 * Holder for a single code string, which starts null until assigned.
 */
package com.elnelor.struct;

public class EXAM_BOOK {
    public String code;
}
