/*
 * Plain holder pairing a name and a tag with an integer code.
 */
package com.elnelor.fsui;

class ItemInfo {
    String name;
    String tag;
    int code;
}
