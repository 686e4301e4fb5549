package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The settings and table files (ConfigFile, CTextDB, FileDB/FileTable) written and read back. */
public class TextFilesTest extends AppTestBase {

    static String file(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.delete();
        return f.getAbsolutePath();
    }

    @Test
    public void configFileKeepsSectionsOnSaveAndReload() {
        String path = file("user.ini");
        FileCls.writeText(path, "[System]\r\nPrivacy = 1\r\nurl = a=b\r\n// note\r\n\r\n[UserSet]\r\nclickMode = 2\r\n");
        ConfigFile ini = new ConfigFile();
        assertTrue(ini.load(path));
        assertEquals("a=b", ini.getValue("system", "URL", ""));
        ini.setValue("System", "activeDDNS", "1");
        ini.setValue("UserSet", "clickMode", "3");
        ini.setValue("Register", "Cmd", "Order4");
        ini.setValue("System", "Privacy", "(del)");
        ini.save();

        ConfigFile back = new ConfigFile();
        back.load(path);
        assertEquals("1", back.getValue("System", "activeDDNS", ""));
        assertEquals(3, back.getInt("UserSet", "clickMode", 0));
        assertEquals("Order4", back.getValue("Register", "Cmd", ""));
        assertEquals("gone", back.getValue("System", "Privacy", "gone"));
        List<String> system = new ArrayList<>();
        back.getSectionValues("System", system);
        assertTrue(system.toString(), system.contains("activeDDNS=1") && system.contains("url=a=b"));
        assertEquals(1, back.countInSection("UserSet"));
    }

    @Test
    public void textTableInsertsUpdatesAndDeletesRecords() {
        String path = file("Suggest.ini");
        CTextDB db = new CTextDB();
        db.open(path);
        db.createTable("Suggest", "UserName,AppName,Msg", "");
        db.selectTable("Suggest");
        db.useRecId = true;
        for (int i = 0; i < 3; i++) {
            db.clearFields();
            db.setField("UserName", "u" + i);
            db.setField("Msg", "消息" + i);
            assertEquals(i, db.insertRecord());
        }

        CTextDB back = new CTextDB();
        back.useRecId = true;
        back.open(path);
        assertTrue(back.selectTable("Suggest"));
        assertEquals(3, back.nextFreeRecord);
        assertTrue(back.find("Msg", "消息1"));
        assertEquals("u1", back.getField("UserName"));
        assertEquals(32, back.getField("RecID").length());
        back.setField("AppName", "app");
        back.update();
        assertEquals("1", back.getField("Sequence"));
        back.deleteRecord(0);

        back.selectTable("Suggest", true);
        assertEquals(2, back.nextFreeRecord);
        assertTrue(back.first());
        assertEquals("app", back.getField("AppName"));
        back.deleteAll();
        back.clearFields();
        back.setField("UserName", "new");
        assertEquals(0, back.insertRecord());

        back.selectTable("Suggest", true);
        assertEquals(1, back.nextFreeRecord);
        assertTrue(back.find("UserName", "new"));
        assertFalse(back.find("UserName", "u2"));
    }

    @Test
    public void fileTableReadsRowsAndWritesEditsBack() {
        String path = file("enbook3a_book.txt");
        FileCls.writeText(path, "[Lesson]\r\nFields = Unit,Title,StartPage\r\n0 = 1|Hello|2\r\n1 = 2|World\r\n");
        FileDB db = new FileDB();
        assertTrue(db.load(path));
        FileTable tbl = db.getTable("lesson");
        assertEquals(2, tbl.recordCount());
        assertTrue(tbl.find("title", "world"));
        assertEquals("", tbl.getValue("StartPage"));
        tbl.setValue("Title", "Earth");
        tbl.updateRecord();

        FileDB back = new FileDB();
        back.load(path);
        FileTable t2 = back.getTable("Lesson");
        assertEquals(3, t2.columnCount);
        assertTrue(t2.moveTo(1));
        assertEquals("Earth", t2.getValue("Title"));
        assertEquals(2, t2.getInt("Unit"));
        assertFalse(t2.moveTo(2));
    }
}
