/*
 * Draws a grid of numbered answer cells into a fresh bitmap and shows it as the view's image, then
 * maps each touch-down back to a cell. Every state change (resetCells, setCellState,
 * setSelectedIndex) redraws the whole bitmap, so the only state is the cell count, the per-cell
 * state array and the selected index. The grid shape is fixed by rows and cols at construction,
 * while cellCount can be smaller than rows*cols, leaving empty slots at the end that can't be hit
 * or drawn. Cells sit 5 units in from each edge, so findCell and redraw must use the same margin
 * and the same cellWidth and cellHeight.
 */
package com.elnelor.uictrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;

/**
 * Answer card: a grid of numbered cells, one per question, filled by state (0 not answered, 1
 * right, 2 wrong) with a frame around the selected one. Touching a cell selects it and passes the
 * click listener a view whose tag is the cell index as a string.
 */
public class SelectCard extends FSView {

    int rows;
    int cols;
    int cellCount = 0;
    int[] cellStates = new int[0];
    int selectedIndex = -1;
    View.OnClickListener onClick;
    /**
     * Indexed by cell state: 0 white, 1 green, 2 red; redraw paints any other state white instead
     * of reading past the array.
     */
    static int[] stateColors = {Color.WHITE, 0xFF66BB6A, 0xFFEF5350};

    public SelectCard(Context context, CGRect rect, int rows, int cols, ConstraintLayout container) {
        super(context, rect, container.getId());
        this.rows = rows;
        this.cols = cols;
        this.textSize = 16;
        container.addView(this);
        this.setOnTouchListener(touchListener);
        redraw();
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the press acts, so one tap selects once. Returning true for every action keeps
            // the rest of the gesture with this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CGPoint pos = toPoint(event.getX(), event.getY());
                // findCell gives -1 outside the grid or on an empty trailing slot, and then
                // nothing is selected or reported.
                int index = findCell(pos.x, pos.y);
                if (index >= 0) {
                    setSelectedIndex(index);
                    if (onClick != null) {
                        // The listener gets a new throwaway View rather than this card, so its tag
                        // is the only link back to the cell: touching cell 12 passes the tag "12".
                        View v = new View(getContext());
                        v.setTag(String.valueOf(index));
                        onClick.onClick(v);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Makes count empty cells and clears the selection.
     */
    public void resetCells(int count) {
        cellCount = count;
        // A new array starts all zeros, so every cell begins as state 0. A count of 0 leaves an
        // empty frame.
        cellStates = new int[count];
        selectedIndex = -1;
        redraw();
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void setCellState(int index, int state) {
        if (index >= 0 && index < cellCount) {
            cellStates[index] = state;
            redraw();
        }
    }

    public void setSelectedIndex(int index) {
        // There is no range check. An index matching no cell, such as -1, frames nothing, so -1
        // clears the selection.
        selectedIndex = index;
        redraw();
    }

    public void setOnClick(View.OnClickListener listener) {
        onClick = listener;
    }

    float cellWidth() {
        // Takes 5 units of margin off each side. For example, a width of 310 and 10 cols give
        // cells 30 wide.
        return (bounds.width - 10) / cols;
    }

    float cellHeight() {
        return (bounds.height - 10) / rows;
    }

    // Cells start 5 units in from the top-left and run row by row.
    int findCell(float x, float y) {
        // Example with cellWidth 30: x = 70 gives (70-5)/30 = 2.16, so col 2. The cast truncates
        // toward zero, so x between -25 and 5 would also give col 0, which is why x < 5 is
        // rejected separately below.
        int col = (int) ((x - 5) / cellWidth());
        int row = (int) ((y - 5) / cellHeight());
        if (x < 5 || y < 5 || col >= cols || row >= rows)
            return -1;
        int index = row * cols + col;
        // In a 3x4 grid with 10 cells, a touch on row 2, col 3 gives index 11 and is refused.
        return index < cellCount ? index : -1;
    }

    void redraw() {
        // A new bitmap each time, sized to the current bounds, so a resize is picked up on the
        // next redraw.
        Bitmap bitmap = Bitmap.createBitmap(bounds.getWidth(), bounds.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFF0F0F0);
        drawRectOutline(canvas, 0, 0, bounds.width, bounds.height, Color.GRAY);
        float w = cellWidth(), h = cellHeight();
        for (int i = 0; i < cellCount; i++) {
            // Row-major position: with 10 cols, cell 12 sits at col 2, row 1.
            float left = 5 + (i % cols) * w;
            float top = 5 + (i / cols) * h;
            int state = cellStates[i];
            int color = (state >= 0 && state < stateColors.length) ? stateColors[state] : Color.WHITE;
            // The fill is inset by 2. The selected cell's blue frame is drawn at inset 1, just
            // outside the fill, while other cells get a light-gray frame on the fill's edge.
            drawFilledRect(canvas, left + 2, top + 2, left + w - 2, top + h - 2, color);
            if (i == selectedIndex)
                drawRectOutline(canvas, left + 1, top + 1, left + w - 1, top + h - 1, Color.BLUE);
            else
                drawRectOutline(canvas, left + 2, top + 2, left + w - 2, top + h - 2, Color.LTGRAY);
            // Labels are 1-based, so cell index 0 shows "1".
            drawText(String.valueOf(i + 1), canvas, left, top + h / 2, w, Color.BLACK, textSize, 0);
        }
        setImageBitmap(bitmap);
    }
}
