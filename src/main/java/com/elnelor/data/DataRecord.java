package com.elnelor.data;

/**
 * Key and value, with a flag and a start and end index.
 */
class DataRecord {
    String key;
    String value;
    int flag;
    int startIndex;
    int endIndex;
}
