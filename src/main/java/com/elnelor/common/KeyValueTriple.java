/*
 * Holds three strings: a value, a section and a name.
 */
package com.elnelor.common;

class KeyValueTriple {
	String value;
	String section;
	String name;

}
