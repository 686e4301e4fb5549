/*
 * Mutable holder for one stack; strings start null and ints 0.
 */
package com.elnelor.struct;

public class BOOK_STACK {
    public String stackId;
    public String stackName;
    public int stackType;
    public int size;
    public String path;
    public String code;
}
