/*
 * Builds a BaseDialog directly on the app's resources, with no surface, and checks three of its
 * drawn controls: the log box, the wait message and the keyboard that all dialogs share. Each test
 * gets a new dialog from dialog(), so no state passes between dialogs except the static keyboard,
 * which the keyboard test clears first.
 */
package com.elnelor.fsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.anUtils;
import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The drawn controls of the surface dialogs, on a dialog built here (no surface needed). */
public class DialogControlsTest extends AppTestBase {
    Context context = RuntimeEnvironment.getApplication();

    /** A dialog on the app's resources, as MainActivity sets them at start. */
    BaseDialog dialog() {
        // Resources are registered before the dialog is built on the next line, so it finds the
        // same resources the running app would; the 640x960 rect gives the dialog its bounds.
        anUtils.setResources(context.getResources(), context.getPackageName(), anUtils.resourcePath);
        return new BaseDialog(context, context.getResources(), null, new CGRect(0, 0, 640, 960));
    }

    @Test
    public void logBoxShowsTheRecentLines() {
        BaseDialog dlg = dialog();
        dlg.logEnabled = true;
        // Sixty lines go in, but the assertions expect newest first and line10 as the oldest line
        // kept, so the box keeps the fifty most recent lines (60 - 50 = 10), each preceded by a
        // newline.
        for (int i = 0; i < 60; i++) dlg.appendLog("line" + i);
        String text = dlg.logEdit.getText();
        assertTrue(text, text.startsWith("\nline59\nline58\n"));
        assertTrue(text, text.endsWith("\nline11\nline10"));
    }

    @Test
    public void waitMessageShownTwiceHidesBoth() {
        BaseDialog dlg = dialog();
        // Both messages use the same 300x80 cell centred at (320, 480); the second is shown while
        // the first is still up, and a single hide must leave every child of the dialog invisible.
        dlg.showWaitMessageAt("first", 30, dlg.makeCellRect(320, 480, 300, 80));
        dlg.showWaitMessageAt("second", 30, dlg.makeCellRect(320, 480, 300, 80));
        dlg.hideWaitMessage();
        for (fsView v : dlg.children) assertFalse(v.visible);
    }

    /** Two fields in an item view share the keyboard: the one touched last gets the keys. */
    @Test
    public void keyBoardTypesIntoTheTouchedField() {
        // keyBoard is static and shared by dialogs, so it is cleared so that initKeyBoard starts
        // from no keyboard.
        BaseDialog.keyBoard = null;
        BaseDialog dlg = dialog();
        dlg.initKeyBoard();
        fsItemView item = new fsItemView(new CGRect(0, 0, 640, 400), context);
        dlg.addView(item);
        dlg.setItemView(item);
        // second is added before first although it lies lower, so the field that gets the keys
        // follows the touches, not the order of adding.
        fsEdit second = new fsEdit(new CGRect(0, 200, 300, 50), context, "", BaseDialog.keyBoard);
        dlg.addView(second);
        fsEdit first = new fsEdit(new CGRect(0, 100, 300, 50), context, "", BaseDialog.keyBoard);
        dlg.addView(first);
        dlg.clearItemView();
        // The first touch lands in first (y 100 to 150) and the second in second (y 200 to 250);
        // the key must go to the field touched last.
        dlg.onTouchDown(10, 120);
        dlg.onTouchDown(10, 220);
        // A plain View tagged "x" acts as the key; the assertions show that its tag is the text
        // typed.
        View key = new View(context);
        key.setTag("x");
        BaseDialog.keyBoard.keyListener.onClick(key);
        assertEquals("x", second.getText());
        assertEquals("", first.getText());
    }
}
