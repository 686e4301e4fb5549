/*
 * Mutable pair of integer coordinates held in public fields.
 */
package com.elnelor.common;

public class INT_POINT {
	public int pointX;
	public int pointY;
}
