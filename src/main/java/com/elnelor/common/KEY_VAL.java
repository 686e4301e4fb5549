/*
 * Holds a string key paired with an integer value.
 */
package com.elnelor.common;

public class KEY_VAL {
	public String key;
	public int numValue;
}
