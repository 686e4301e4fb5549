/*
 * Package-private mutable record pairing a string key and value with an integer count.
 */
package com.elnelor.common;

class ResourceEntry
{	
    String key;
    String value;
    int count;    
}
