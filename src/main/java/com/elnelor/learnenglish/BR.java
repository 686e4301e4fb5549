/*
 * Holds a single static int constant, _all, set to 0.
 */
package com.elnelor.learnenglish;

public class BR {
    public static final int _all = 0;
}
