package com.elnelor.uictrl;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.CGRect;
import com.elnelor.common.StrCls;

/**
 * Keyboard whose keys come from a text: rows are separated by ";" and keys by ",", for example
 * "1,2,3;4,5,6". Every row is split evenly across the width, and every key types its own label
 * until setBackKey or setOkKey gives it the "back" or "return" role.
 */
public class FSNumKeyBoard extends FSKeyboard {

    public FSNumKeyBoard(Context context, CGRect rect, String keyText, ConstraintLayout container) {
        super(context, rect, container);
        String[] rows = StrCls.splitKeepingTrailing(keyText, ";");
        // Rows share the height evenly: a 200-high rect with "1,2,3;4,5,6;7,8,9;0" gives four rows
        // of 50, so each key is 46 high after the gap.
        float rowHeight = rect.height / rows.length;
        for (int i = 0; i < rows.length; i++) {
            String[] labels = StrCls.splitKeepingTrailing(rows[i], ",");
            float keyWidth = rect.width / labels.length;
            // A 2-unit gap is left around each key.
            for (int j = 0; j < labels.length; j++)
                addKey(labels[j], labels[j], new CGRect(j * keyWidth + 2, i * rowHeight + 2, keyWidth - 4, rowHeight - 4), null, null);
        }
        redraw();
    }

    /**
     * The key with this label deletes the last character.
     */
    public void setBackKey(String label) {
        setKeyValue(label, "back");
    }

    /**
     * The key with this label sends "return" and hides the keyboard.
     */
    public void setOkKey(String label) {
        setKeyValue(label, "return");
    }

    /**
     * Every key whose text equals label gets the value, so duplicate labels all change and an
     * unknown label changes nothing. keyValues is indexed in step with keys.
     */
    void setKeyValue(String label, String value) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getText().equals(label))
                keyValues.set(i, value);
        }
    }
}
