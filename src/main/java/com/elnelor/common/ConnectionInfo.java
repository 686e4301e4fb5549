package com.elnelor.common;

/**
 * Plain holder of a column's value, type and name, with no validation.
 */
class ConnectionInfo {
    String value;
    int type;
    String name;
}
