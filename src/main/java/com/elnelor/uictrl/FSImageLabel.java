/*
 * Renders a small tag markup into a bitmap that this view displays. setText splits the markup into
 * tags and parses each tag's space-separated key=value attributes, with defaults, into a
 * LabelItem. It then calls drawItems, which paints every item onto a fresh bitmap the size of the
 * view's bounds and installs it. Unless an item's coord is "absolute", its x is measured from
 * where the previous item ended, and its y is pushed down by the line breaks seen so far. All
 * items share the lineHeight field, and any tag may override it.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;

public class FSImageLabel extends FSView {
    String text;
    /**
     * Number of tags parsed by the last setText call; drawItems walks exactly this many items.
     */
    int itemCount;
    List<LabelItem> items=new ArrayList<>();
    /**
     * Height of one text line in pixels. It spaces wrapped lines and sizes text and fraction
     * items. A lineheight attribute on any tag overwrites it for the whole label, and the last one
     * parsed wins.
     */
    int lineHeight=30;
    /**
     * When true, <padbr> breaks a line and <phonebr> is dropped; when false, the reverse.
     */
    boolean usePadBreaks;

    // One parsed "<tag ...>" item; the style fields hold its attributes (x in radius, y in padding,
    // row in borderColor, col in alignment, value in fontFamily, type in fontName, coord in hint).
    static class LabelItem extends TextStyle {
    }

    /**
     * Uses the rect as the view's frame and attaches the view to the given layout; its content
     * comes from setText.
     */
    public FSImageLabel(Context context, CGRect rect, boolean usePadBreaks, ConstraintLayout layout) {
        super(context,rect,layout.getId());
        this.usePadBreaks=usePadBreaks;
        layout.addView(this);
    }

    void drawItems() {
        // A new bitmap is allocated on every pass, so earlier drawing never lingers.
        Bitmap bitmap = Bitmap.createBitmap(bounds.getWidth(),bounds.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Sets anti-aliasing and bitmap filtering on every paint used with this canvas, and clears
        // no flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        LabelItem rec;
        // nextX is the right edge of the previous item and nbrLine the number of line breaks so
        // far; together they place relative items.
        float nextX=0;
        int nbrLine=0;
        for (int i=0;i<itemCount;++i) {
            rec=items.get(i);
            if (rec.label.equals("text")) {
                if (!StrCls.isEqualNonEmpty(rec.hint,"absolute")) {
                    // The shifted x is written back into the item, so radius then holds the
                    // absolute x. For example, a previous item ending at nextX 120 with x=4 gives
                    // 124.
                    rec.radius=(int)nextX+rec.radius;
                }
                String[] segments;
                String value;
                if (usePadBreaks) {
                    value = rec.fontFamily.replaceAll("<padbr>", "<br>")
                            .replaceAll("<phonebr>","");
                } else {
                    value = rec.fontFamily.replaceAll("<phonebr>", "<br>")
                            .replaceAll("<padbr>","");
                }
                // Each segment after the first starts a new line at x 0. With lineHeight 30 and
                // y=10, the second segment's line top is 40 and the third's is 70.
                segments = StrCls.splitKeepingTrailing(value, "<br>");
                for (int j= 0;j<segments.length;++j) {
                    float posX;
                    if (j==0) {
                        posX=rec.radius;
                    } else {
                        posX=0;
                        ++nbrLine;
                    }
                    float posY=rec.padding+nbrLine*lineHeight;
                    float textWidth=measureText(segments[j],rec.textSize);
                    // Absolute text pins every segment to the item's own x and y, but nbrLine
                    // still advances for later items.
                    if (rec.hint.equals("absolute")) {
                        posX=rec.radius;
                        posY=rec.padding;
                    }
                    // Text is drawn at the vertical middle of its line, 15 pixels below the line
                    // top at the default height, and inset 5 pixels from x.
                    float textMiddleY=posY+lineHeight/2;
                    float txtX=posX+5;
                    drawText(segments[j], canvas, txtX, textMiddleY, bounds.width,rec.color,rec.textSize,-1);
                    // nextX leaves out the 5-pixel inset, so the next relative item starts at the
                    // measured end of this segment.
                    nextX=posX+textWidth;
                }
            } else if (rec.label.equals("math")) {
                if (!StrCls.isEqualNonEmpty(rec.hint,"absolute")) {
                    rec.radius=(int)nextX+rec.radius;
                    // Unlike text, math and chart items fold the line offset into their stored y
                    // before drawing.
                    rec.padding=rec.padding+nbrLine*lineHeight;
                }
                if (rec.fontName.equals("fractions")) {
                    String[] fraction = StrCls.splitPadded(rec.fontFamily, "/", 2);
                    // The numerator sits a quarter of the height down, the bar at half height
                    // inset 2 pixels on each side, and the denominator at three quarters.
                    drawText(fraction[0],canvas, rec.radius+5,rec.padding+rec.height/4-2,bounds.width,rec.color,rec.textSize,-1);
                    drawLine(canvas, rec.radius + 2, rec.padding + rec.height/2, rec.radius + rec.width - 2, rec.padding + rec.height/2, rec.color);
                    drawText(fraction[1],canvas, rec.radius+5,rec.padding+3*rec.height/4,bounds.width,rec.color,rec.textSize,-1);
                }
                // For fractions, this width was set in setText from the denominator's measurement.
                nextX=rec.radius+rec.width;
            } else if (rec.label.equals("chart")) {
                if (!StrCls.isEqualNonEmpty(rec.hint,"absolute")) {
                    rec.radius=(int)nextX+rec.radius;
                    rec.padding=rec.padding+nbrLine*lineHeight;
                }
                if (rec.fontName.equals("text")) {
                    float textWidth=measureText(rec.fontFamily,rec.textSize);
                    // Plain chart text passes its measured width plus 20 as the width argument
                    // instead of the view width.
                    drawText(rec.fontFamily,canvas, rec.radius,rec.padding,textWidth+20,rec.color,rec.textSize,-1);
                } else if (rec.fontName.equals("rect")) {
                    drawRectOutline(canvas, rec.radius, rec.padding, rec.radius + rec.width, rec.padding + rec.height,rec.color);
                } else if (rec.fontName.equals("circus")) {
                    drawCircle(canvas, rec.radius+5, rec.padding, rec.width, rec.height, rec.color);
                } else if (rec.fontName.equals("line")) {
                    // Polyline points are given relative to the item's origin.
                    drawPolyline(canvas, rec.radius, rec.padding, rec.fontFamily, rec.color);
                } else if (rec.fontName.equals("image")) {
                    // images are not drawn
                } else if (rec.fontName.equals("clock")) {
                    // The value is read as hours:minutes:seconds. For example, "3:30:00" gives 3,
                    // 30 and 0.
                    String[] time = StrCls.splitPadded(rec.fontFamily, ":", 3);
                    int hrs=StrCls.parseIntOrZero(time[0]);
                    int min=StrCls.parseIntOrZero(time[1]);
                    int sec=StrCls.parseIntOrZero(time[2]);
                    drawClock(canvas,rec.radius, rec.padding, rec.width, rec.height, hrs, min, sec, rec.color);
                } else if (rec.fontName.equals("table")) {
                    if (!StrCls.isEmpty(rec.fontFamily)) {
                        // Cells are comma-separated and fill the grid row by row. row sets the
                        // number of rows (borderColor) and col the number of columns (alignment).
                        // For example, width 120 with col 3 gives 40-pixel cells.
                        String[] cells = StrCls.splitKeepingTrailing(rec.fontFamily,",");
                        int cellCount=cells.length;
                        int cell=0;
                        float cellWidth=rec.width/rec.alignment;
                        float cellHeight=rec.height/rec.borderColor;
                        loop:
                        for (int j=0;j<rec.borderColor;++j) {
                            for (int k= 0;k<rec.alignment;++k) {
                                // Leaves both loops once the cells run out, so the remaining grid
                                // cells stay empty; cells beyond rows times columns are never
                                // read.
                                if (cell>=cellCount) break loop;
                                // the top-left cell may hold a diagonal header ("a:b" or "a:b:c")
                                int partCount = 1;
                                // Only the top-left cell is checked for a diagonal header.
                                // partCount stays 1 everywhere else, so every other cell is
                                // centered.
                                if ((j==0) && (k==0)) {
                                    partCount = StrCls.splitKeepingTrailing(cells[cell], ":").length;
                                    if (partCount == 2) {
                                        // A two-part header draws one diagonal from corner to
                                        // corner and no text.
                                        drawLine(canvas, rec.radius + cellWidth * k, rec.padding + cellHeight * j,
                                                rec.radius + cellWidth * k + cellWidth, rec.padding + cellHeight * j + cellHeight, rec.color);
                                    } else if (partCount == 3) {
                                        // A three-part header draws two lines meeting at the
                                        // bottom-right corner, one from the top edge's midpoint
                                        // and one from the left edge's midpoint.
                                        drawLine(canvas, rec.radius + cellWidth * k + cellWidth / 2, rec.padding + cellHeight * j,
                                                rec.radius + cellWidth * k + cellWidth, rec.padding + cellHeight * j + cellHeight, rec.color);
                                        drawLine(canvas, rec.radius + cellWidth * k, rec.padding + cellHeight * j + cellHeight / 2,
                                                rec.radius + cellWidth * k + cellWidth, rec.padding + cellHeight * j + cellHeight, rec.color);
                                    }
                                }
                                if (partCount != 2) {
                                    if (partCount == 3) {
                                        // Header labels use two thirds of the text size in integer
                                        // math, so 16 becomes 10.
                                        int fontSize=rec.textSize*2/3;
                                        String[] headerParts = StrCls.splitPadded(cells[cell], ":", 3);
                                        // Widths are measured at full size even though the labels
                                        // are drawn smaller. The third part goes top right, the
                                        // second top left, and the first lower left.
                                        float w = measureText(headerParts[2], rec.textSize);
                                        drawText(headerParts[2], canvas, rec.radius + cellWidth * k + cellWidth * 2 / 3,
                                                rec.padding + cellHeight * j + fontSize / 2,
                                                w + 5, rec.color, fontSize, -1);
                                        w = measureText(headerParts[1], rec.textSize);
                                        drawText(headerParts[1], canvas, rec.radius + cellWidth * k + cellWidth / 5,
                                                rec.padding + cellHeight * j + fontSize / 2,
                                                w + 5, rec.color, fontSize, -1);
                                        w = measureText(headerParts[0], rec.textSize);
                                        drawText(headerParts[0], canvas, rec.radius + cellWidth * k,
                                                rec.padding + cellHeight * j + cellHeight / 2 + fontSize / 2,
                                                w + 5, rec.color, fontSize, -1);
                                    } else {
                                        float w = measureText(cells[cell], rec.textSize);
                                        // Centers the text horizontally. With 40-pixel cells and a
                                        // 20-pixel word, it starts 10 pixels into the cell.
                                        drawText(cells[cell], canvas, rec.radius + cellWidth * k + (cellWidth - w) / 2,
                                                rec.padding + cellHeight * j + cellHeight / 2, w + 5, rec.color, rec.textSize, -1);
                                    }
                                }
                                ++cell;
                            }
                        }
                    }
                    // The grid is drawn for every table, even one with an empty value, on top of
                    // any cell text.
                    drawGrid(canvas, rec.radius, rec.padding, rec.radius + rec.width, rec.padding + rec.height, rec.borderColor, rec.alignment, rec.color);
                }
                // Every chart type, including an undrawn image, leaves a 10-pixel gap before the
                // next relative item.
                nextX=rec.radius+rec.width+10;
            }
        }
        setImageBitmap(bitmap);
    }

    /**
     * The face is centered in the width-by-height box at x,y, with a radius of half the width.
     * Screen y grows downward, so increasing angles turn clockwise.
     */
    void drawClock(Canvas canvas, float x, float y, float width, float height,int hrs, int min, int sec, int color) {
        drawCircle(canvas, x, y, width, height,color);
        float R=width/2;
        float cX=x+R;
        float cY=y+height/2;
        // Draw clock ticks
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30);
            // Ticks at 0, 90, 180 and 270 degrees run from the rim to 0.8 of the radius; the other
            // eight stop at 0.9, so quarter marks are longer.
            float tickLength = (i == 0 || i == 3 || i == 6 || i == 9) ? 0.8F : 0.9F;
            float x1 = (float) (cX + R * Math.cos(angle));
            float y1 = (float) (cY + R * Math.sin(angle));
            float x2 = (float) (cX + (R * tickLength) * Math.cos(angle));
            float y2 = (float) (cY + (R * tickLength) * Math.sin(angle));
            drawLine(canvas, x1, y1, x2, y2, color);
        }
        // Draw hour hand
        double hourAngle = Math.toRadians((hrs + min / 60f) * 30 - 90);
        float hourHandLength = R * 0.5f;
        float hourX = (float) (cX + hourHandLength * Math.cos(hourAngle));
        float hourY = (float) (cY + hourHandLength * Math.sin(hourAngle));
        drawLine(canvas, cX, cY, hourX, hourY, color);
        // Two extra copies, offset one pixel left and right, thicken the hour hand.
        drawLine(canvas, cX+1, cY, hourX+1, hourY, color);
        drawLine(canvas, cX-1, cY, hourX-1, hourY, color);
        // Draw minute hand
        double minuteAngle = Math.toRadians(min * 6 - 90);
        float minuteHandLength = R * 0.7f;
        float minuteX = (float) (cX + minuteHandLength * Math.cos(minuteAngle));
        float minuteY = (float) (cY + minuteHandLength * Math.sin(minuteAngle));
        drawLine(canvas, cX, cY, minuteX, minuteY, color);
    }


    /**
     * Replaces all items with those parsed from the markup and redraws immediately.
     */
    public void setText(String markup) {
        items.clear();
        int tokenCount, i;
        // Splitting on "><" strips the brackets between tags, so only the first tag keeps its "<"
        // and only the last keeps its ">". CRLF pairs are removed first.
        String[] tags = StrCls.splitKeepingTrailing(markup.replaceAll("\r\n",""),"><");
        String[] tokens;
        LabelItem rec;
        itemCount = tags.length;
        for (int j = 0; j < itemCount; ++j) {
            tokens = StrCls.splitKeepingTrailing(tags[j], " ");
            tokenCount=tokens.length;
            rec=new LabelItem();
            // The first token is the tag name; removing "<" only matters for the first tag.
            rec.label=tokens[0].replaceAll("<","");
            rec.radius=0;
            rec.padding =0;
            rec.width =0;
            rec.height =0;
            // row and col default to 1, so a table without them is a single cell.
            rec.borderColor =1;
            rec.alignment =1;
            rec.textSize =16;
            rec.color = Color.BLACK;
            rec.fontFamily = "";
            rec.fontName = "";
            rec.hint = "";
            rec.gravity = 0;
            // Stops at tokenCount-1, so the last space-separated token is never parsed as an attribute.
            // For example, "<text x=5 value=Hi >" parses x and value and skips ">". Without a
            // space before ">", the final attribute is lost.
            for (i = 1; i<tokenCount-1;++i) {
                String[] pair = StrCls.splitPadded(tokens[i], "=", 2);
                if (pair[0].equals("x")) {
                    rec.radius = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("y")) {
                    rec.padding = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("width")) {
                    rec.width = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("height")) {
                    rec.height = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("row")) {
                    rec.borderColor = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("col")) {
                    rec.alignment = StrCls.parseIntOrZero(pair[1]);
                } else if (pair[0].equals("size")) {
                    // An unreadable size falls back to 16, while the other numeric attributes fall
                    // back to 0.
                    rec.textSize = StrCls.parseIntOrDefault(pair[1],16);
                } else if (pair[0].equals("color")) {
                    rec.color = parseColor(pair[1]);
                } else if (pair[0].equals("value")) {
                    rec.fontFamily= pair[1];
                } else if (pair[0].equals("type")) {
                    rec.fontName = pair[1];
                } else if (pair[0].equals("coord")) {
                    rec.hint = pair[1];
                } else if (pair[0].equals("lineheight")) {
                    lineHeight = StrCls.parseIntOrZero(pair[1]);
                }
            }
            if (rec.label.equals("text") || rec.label.equals("math")) {
                rec.textSize = adjustSize(rec.textSize);
            }
            // A y of 0 inherits the previous item's stored y, so items on one row can omit y. An
            // explicit y=0 is treated the same as a missing one.
            if (j>0) {
                if (rec.padding==0) {
                    rec.padding = items.get(j-1).padding;
                }
            }
            if (rec.label.equals("text")) {
                if (rec.width==0) {
                    // Text without a width is measured, plus 5 pixels, and given one line's
                    // height.
                    rec.width = measureText(rec.fontFamily,rec.textSize) + 5;
                    rec.height = lineHeight;
                }
            } else if (rec.label.equals("math")) {
                if (rec.fontName.equals("fractions")) {
                    String[] fraction = StrCls.splitPadded(rec.fontFamily, "/", 2);
                    // A fraction's width follows its denominator plus 10, so the bar spans the
                    // lower number.
                    rec.width = measureText(fraction[1], rec.textSize) + 10;
                    rec.height = lineHeight;
                }
            }
            items.add(rec);
        }
        drawItems();
    }

    /**
     * An empty value gives black. Otherwise "FF" is prefixed as the alpha byte, so "FF0000"
     * becomes the opaque red FFFF0000.
     */
    private int parseColor(String hex) {
        if (StrCls.isEmpty(hex)) {
            return Color.BLACK;
        }
        return StrCls.parseHexInt("FF"+hex);
    }

    /**
     * Points are "x,y" pairs separated by ";" and measured from (x, y). The pen starts at that
     * origin, so "10,0;10,20" draws from the origin to 10,0 and then down to 10,20 with a 1-pixel
     * stroke.
     */
    void drawPolyline(Canvas canvas, float x, float y, String pointData, int color) {
        Paint paint=new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        float x1=0,y1=0,x2,y2;
        String[] points= StrCls.splitKeepingTrailing(pointData,";");
        for (int i = 0; i<points.length;++i) {
            String[] xy = StrCls.splitPadded(points[i],",",2);
            x2 = StrCls.parseIntOrZero(xy[0]);
            y2 = StrCls.parseIntOrZero(xy[1]);
            canvas.drawLine(x+x1, y+y1, x+x2, y+y2, paint);
            x1 = x2;
            y1 = y2;
        }
    }

    /**
     * Returns the size unchanged, so text and math sizes stay as parsed.
     */
    private int adjustSize(int i) {
        return i;
    }


}
