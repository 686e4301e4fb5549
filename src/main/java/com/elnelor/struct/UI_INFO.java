package com.elnelor.struct;

import com.elnelor.common.INT_POINT;

/**
 * Plain mutable holder; the INT_POINT fields start null, so each must be assigned before its
 * members are read, and enabled starts false.
 */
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
    public String backgroundName;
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
}
