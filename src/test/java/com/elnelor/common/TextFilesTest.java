package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A table file (FileDB) saved and read back. */
public class TextFilesTest extends AppTestBase {

    static String file(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.delete();
        return f.getAbsolutePath();
    }

    @Test
    public void fileTableWritesOnlyItsOwnColumnsBack() {
        String path = file("enbook3a_book.txt");
        FileCls.writeText(path, "[Lesson]\r\nFields = Unit,Title,StartPage\r\n0 = 1|Hello|2\r\n1 = 2|World\r\n");
        FileDB db = new FileDB();
        assertTrue(db.load(path));
        db.save();

        FileDB back = new FileDB();
        back.load(path);
        assertEquals(3, back.getTable("Lesson").columnCount);
    }
}
