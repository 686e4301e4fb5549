/*
 * Holds a string key paired with a string value.
 */
package com.elnelor.common;

public class KEY_VALUE {
	public String key;
	public String value;
}
