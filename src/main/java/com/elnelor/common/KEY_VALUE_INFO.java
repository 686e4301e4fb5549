/*
 * Holds a string key and value plus an info string.
 */
package com.elnelor.common;

public class KEY_VALUE_INFO {
	public String key;
	public String value;
	public String info;
}
