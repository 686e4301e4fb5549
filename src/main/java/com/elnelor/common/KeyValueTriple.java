package com.elnelor.common;

class KeyValueTriple {
	String key;
	String first;
	String second;

}
