package com.elnelor.data;

/**
 * Key and value, with a flag, a message id and the time of the last check.
 */
class DataRecord {
    String key;
    String value;
    int flag;
    int msgId;
    int checkTime;
}
