/*
 * Writes small table, config and event files into the app's files folder and reads them back
 * through FileDB, ConfigFile and CTextDB. file() deletes any earlier copy, so each test starts
 * from exactly the text it writes. The tests check columns kept through save and reload, lookups
 * on encrypted columns, failure when the path is a folder, reading by index, and the index-only
 * condition in a logged insert.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnelor.learnenglish.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Table, config and event files (FileDB, ConfigFile, CTextDB) written and read back. */
public class TextFilesTest extends AppTestBase {

    static String file(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Deleting first keeps leftovers from an earlier run out of the test.
        f.delete();
        return f.getAbsolutePath();
    }

    @Test
    public void fileTableWritesOnlyItsOwnColumnsBack() {
        String path = file("enbook3a_book.txt");
        // The second record has only two of the three fields. After save and reload, the table
        // must still report three columns.
        FileCls.writeText(path, "[Lesson]\r\nFields = Unit,Title,StartPage\r\n0 = 1|Hello|2\r\n1 = 2|World\r\n");
        FileDB db = new FileDB();
        assertTrue(db.load(path));
        db.save();

        FileDB back = new FileDB();
        back.load(path);
        assertEquals(3, back.getTable("Lesson").columnCount);
    }

    @Test
    public void fileTableFindsAndAppendsInAnEncryptedColumn() {
        String path = file("login_book.txt");
        // The Pass value is stored encrypted, while find and getValue work with the plain text
        // "secret" and "pw".
        FileCls.writeText(path, "[Login]\r\nFields = Name,Pass\r\nFieldEnc = 0,1\r\n0 = ann|"
                + StrCls.encryptText("secret", "") + "\r\n");
        FileDB db = new FileDB();
        db.load(path);
        FileTable tbl = db.getTable("Login");
        assertTrue(tbl.find("Pass", "secret"));
        assertTrue(tbl.find("Name", "ann", "Pass", "secret"));

        tbl.setValue("Name", "bob");
        tbl.setValue("Pass", "pw");
        tbl.appendRecord();
        assertTrue(tbl.find("Name", "bob"));
        assertEquals("pw", tbl.getValue("Pass"));
    }

    @Test
    public void aDirectoryAtTheFilePathIsAFailedLoadAndSave() {
        String path = file("dir_book.txt");
        // A folder sits at the file path, so both load and save must report false, both for
        // ConfigFile and for FileDB.
        new File(path).mkdirs();
        ConfigFile cfg = new ConfigFile();
        assertFalse(cfg.load(path));
        cfg.setValue("UserSet", "playSpeed", "2");
        assertFalse(cfg.save());

        FileDB db = new FileDB();
        assertFalse(db.load(path));
        assertFalse(db.save());
    }

    @Test
    public void configFileReadsTheLastValuesOfASectionByIndex() {
        String path = file("index.ini");
        FileCls.writeText(path, "[Info]\r\nVersion = 1\r\n[Event]\r\na = first\r\nb = second\r\n");
        ConfigFile cfg = new ConfigFile();
        cfg.load(path);
        // Index 1 of [Event] is its second key, b, even though another section comes first.
        assertEquals("second", cfg.getValueByIndex("Event", 1));
    }

    @Test
    public void insertLogsOnlyTheTablesIndexFields() {
        String path = file("Suggest.ini");
        FileCls.writeText(path, "[Suggest]\r\nIndex = UserName\r\n"
                + "Fields = UserName,Msg,RecID,ModifyTime,ModifyValue,Sequence\r\n");
        CTextDB db = new CTextDB();
        db.open(path);
        // These settings are made after open and, for logChanges, after selectTable, just before
        // the insert.
        db.useRecId = true;
        db.selectTable("Suggest");
        db.logChanges = true;
        db.setField("UserName", "ann");
        db.setField("Msg", "hi");
        db.insertRecord();
        // Field 4 of the logged event holds the record condition. With Index = UserName it must
        // name only UserName, not Msg. The split keeps trailing empty fields, so the field
        // positions stay fixed.
        assertEquals("UserName='ann'", StrCls.splitKeepingTrailing(db.peekEvent(), "|")[4]);
    }
}
