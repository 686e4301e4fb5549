/*
 * Mutable pair of float coordinates, both starting at 0.
 */
package com.elnelor.struct;

public class FLOAT_POINT {
    public float pointY;
    public float pointX;
}
