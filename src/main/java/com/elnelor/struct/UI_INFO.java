/*
 * Mutable layout and style holder for a screen, mixing text, ints and INT_POINT positions; nothing
 * is set here, so every INT_POINT starts null and must be assigned before use.
 */
package com.elnelor.struct;

import com.elnelor.common.INT_POINT;

public class UI_INFO {
    public String titleText;
    public String hintText;
    public String placeholder;
    public String caption;
    public String tooltip;
    public int fontSize;
    public int colorIndex;
    public int gravity;
    public int flags;
    public int paddingTop;
    public String iconName;
    public int iconId;
    /**
     * Each INT_POINT field starts null, and reading a member through one before it is assigned
     * throws a NullPointerException.
     */
    public INT_POINT origin;
    public INT_POINT startPoint;
    public INT_POINT endPoint;
    public INT_POINT centerPoint;
    public INT_POINT topLeft;
    public INT_POINT bottomRight;
    public INT_POINT offset;
    public int visibility;
    public boolean enabled;
    public int layerOrder;
    public int alpha;
    public String fontName;
    public String tableBackImg;
    public INT_POINT tablePos;
    public int tableWidth;
    public int tableHeight;
    public String bookImage;
    public INT_POINT youLePos;
    public INT_POINT bookVerPos;
    public String bookVerStyle;
    public String bookVersionText;
    public String freeLesson;
    public INT_POINT testBtnPos1;
    public INT_POINT testBtnPos2;
    public int testBtnWidth;
    public int testBtnHeight;
    public INT_POINT wordBtnPos;
    public boolean wordVer;
    public INT_POINT activityBtnPos;
    public String testCategoryText;
    public String trainOptions;
    public String pageNumConfig;
    public int hotDy;
    public int showHotImage;
    /**
     * designWidth and designHeight start at 0, so any scale found by dividing by them needs them
     * set first.
     */
    public int designWidth;
    public int designHeight;
    public int soundDelay;
    public int layoutType;
}
