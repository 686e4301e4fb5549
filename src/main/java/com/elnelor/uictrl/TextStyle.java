/*
 * Plain data holder for a named text style: font, size, colours, border, padding, alignment and
 * hint.
 */
package com.elnelor.uictrl;

class TextStyle {
    //style name
    String label;

    String fontName;
    String fontFamily;

    int gravity;

    float width;
    float height;
    int color;
    int textSize;

    int borderColor;
    float radius;

    float padding;
    int alignment;

    String hint;
}
