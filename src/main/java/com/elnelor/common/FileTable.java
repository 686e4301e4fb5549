/*
 * Holds one table of a FileDB in memory as a list of records split from separator-delimited lines,
 * with column names mapped case-insensitively to positions and a numeric type per column. A cursor
 * walks the records: moveTo and first set currentRecord, next only advances the index, and isEof
 * re-selects the record at that index. Writes are staged in editRecord by setValue, then copied
 * into a new record by appendRecord or into the current one by updateRecord, each of which saves
 * through the FileDB when autoSave is on. Column names and types must be set before lines are
 * added, because addRecord reads columnTypes by field position.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileTable {
    public static String FIELD_SEPARATOR = "|";
    private static int DEFAULT_CAPACITY = 50;
    /**
     * Staging buffer for setValue; moveTo clears it on every move, including the one inside isEof,
     * so values should be set after positioning.
     */
    TableRecord editRecord = new TableRecord(DEFAULT_CAPACITY);
    TableRecord currentRecord;
    /**
     * Keys are lower-cased names, so lookups through columnIndexOf ignore case.
     */
    Map<String, Integer> columnIndex = new ConcurrentHashMap();
    String[] columnNames;
    int[] columnTypes;
    List<TableRecord> records;
    public int columnCount;
    public int cursor;
    FileDB fileDb;
    public String tableName;
    boolean autoSave;

    public FileTable(FileDB fileDb, String tableName) {
        // Both arrays have DEFAULT_CAPACITY slots and are written by index without growing, so a
        // table holds at most 50 columns.
        columnNames = new String[DEFAULT_CAPACITY];
        columnTypes = new int[DEFAULT_CAPACITY];
        records = new ArrayList<TableRecord>();
        this.fileDb = fileDb;
        this.tableName = tableName;
        autoSave = true;
    }

    public int recordCount() {
        return records.size();
    }

    public void setColumnNames(String name) {
        String[] items = StrCls.splitKeepingTrailing(name, ",");
        for (int i = 0; i < items.length; i++) {
            columnNames[i] = items[i];
            // A repeated name ends up mapped to its last position.
            columnIndex.put(columnNames[i].toLowerCase(), i);
        }
        // columnCount is the number of comma-separated items and bounds every setValue,
        // appendRecord and updateRecord loop.
        columnCount = items.length;
    }

    public void setColumnTypes(String types) {
        String[] items = StrCls.splitKeepingTrailing(types, ",");
        for (int i = 0; i < items.length; i++) {
            // Type 1 marks a column whose stored text addRecord decrypts on load.
            columnTypes[i] = StrCls.parseIntOrZero(items[i]);
        }
    }

    public void addRecord(String aline) {
        TableRecord arow = new TableRecord();
        arow.values = StrCls.splitKeepingTrailing(aline, FIELD_SEPARATOR);
        for(int i =0 ;i< arow.values.length;i++){
            // Type-1 fields are decrypted here once, so every in-memory copy of them is plain
            // text.
            if (columnTypes[i] == 1) {
                arow.values[i] = StrCls.decryptText(arow.values[i], "");
            }
        }
        records.add(arow);
    }

    public boolean first() {
        return moveTo(0);
    }

    boolean moveToFirst() {
        return moveTo(0);
    }

    /**
     * An index at or past the end returns false and leaves cursor and currentRecord unchanged; a
     * negative index is treated as 0. With 3 records, moveTo(3) is false and moveTo(-2) selects
     * record 0.
     */
    public boolean moveTo(int index) {
        if (index >= records.size()) {
            return false;
        }
        if (index < 0) {
            cursor = 0;
        } else {
            cursor = index;
        }
        currentRecord = records.get(cursor);
        editRecord.clear();
        return true;
    }

    /**
     * Joins the current record back into one separator-delimited line, or gives an empty string
     * when the cursor is out of range or no record is current.
     */
    String toRecordString() {
        if (cursor < 0 || cursor >= records.size()) {
            return "";
        }
        if (currentRecord == null) {
            return "";
        }
        return StrCls.join(currentRecord.values,FIELD_SEPARATOR);
    }

    public boolean isEof() {
        // Re-selects the record at cursor, so after next() it both tests for the end and loads the
        // new currentRecord; it is true once cursor reaches recordCount.
        return !moveTo(cursor);
    }

    public void next() {
        cursor++;
    }

    int columnIndexOf(String name) {
        Integer index=columnIndex.get(name.toLowerCase());
        if(index!=null){
            return index;
        }
        return -1;
    }


    /**
     * Reads from currentRecord, which only moveTo updates; unknown columns, an out-of-range
     * cursor, a short record and null fields all give an empty string.
     */
    public String getValue(String aname) {
        if (cursor < 0 || cursor >= records.size()) {
            return "";
        }
        int index = columnIndexOf(aname);
        if (index < 0 || index >= currentRecord.values.length) {
            return "";
        }
        if(currentRecord.values[index]==null){
            return "";
        }
        return currentRecord.values[index];
    }

    public int getInt(String aname) {
        return StrCls.parseIntOrZero(getValue(aname));
    }

    /**
     * Null becomes empty and unknown names are ignored; the value is only staged until
     * appendRecord or updateRecord copies it.
     */
    public void setValue(String aname, String value) {
        if (value == null) {
            value = "";
        }
        int index = columnIndexOf(aname);
        if (index < 0 || index >= columnCount) {
            return;
        }
        editRecord.setValue(index, value);
    }

    public void setValue(int index, String value) {
        if (index < 0 || index >= columnCount) {
            return;
        }
        editRecord.setValue(index, value);
    }

    public void setValue(String aname, int value) {
        setValue(aname, Integer.toString(value));
    }

    public int appendRecord() {
        // The new record's index is the old count, so with 3 records both the cursor and the
        // return value become 3; currentRecord is not changed here.
        cursor = recordCount();
        TableRecord arec=new TableRecord();
        arec.values=new String[this.columnCount];
        for(int i=0;i<columnCount;i++){
            // Type-1 columns are held decrypted in memory (addRecord decrypts when loading), so
            // the plain edit values are stored as they are.
            arec.values[i]=editRecord.values[i];
        }
        records.add(arec);
        if (autoSave) {
            save();
        }
        return cursor;
    }

    public boolean updateRecord() {
        for(int i=0;i<this.columnCount;i++){
            // Only non-null staged values overwrite, so fields whose staged value is null keep
            // their current contents.
            if(editRecord.values[i]!=null){
                currentRecord.values[i]=editRecord.values[i];
            }
        }
        if (autoSave) {
            save();
        }
        return true;
    }

    public boolean deleteRecord() {
        // Does not save, and currentRecord still refers to the removed record until the next move.
        records.remove(cursor);
        return true;
    }

    public boolean clearRecords() {
        records.clear();
        return true;
    }

    public void save() {
        fileDb.save();
    }

    /**
     * Comparison ignores case; on a match the cursor and currentRecord stay on it, and with no
     * match the cursor ends at recordCount.
     */
    public boolean find(String afieldname, String aval) {
        int index = columnIndexOf(afieldname);
        if (index < 0) {
            return false;
        }
        // Type-1 columns are held decrypted in memory, so the plain search value is compared.
        moveToFirst();
        while (!isEof()) {
            if (currentRecord.values[index].equalsIgnoreCase(aval)) {
                return true;
            }
            next();
        }
        return false;
    }

    /**
     * Both fields must match in the same record; the cursor is left as in the single-field find.
     */
    public boolean find(String afieldname, String aval, String bfieldname, String bval) {
        int index = columnIndexOf(afieldname);
        if (index < 0) {
            return false;
        }
        // Both fields must match in the same record; both are compared as plain values.
            int index2 = columnIndexOf(bfieldname);
            if (index2 < 0) {
                return false;
            }
            moveToFirst();
            while (!isEof()) {
                if (currentRecord.values[index].equalsIgnoreCase(aval) && currentRecord.values[index2].equalsIgnoreCase(bval)) {
                    return true;
                }
                next();
            }
            return false;

        }
        
        /**
         * Delegates to the single-field find on keyfield and keyval.
         */
        public boolean findValue(String keyname,String keyfield,String keyval){
            if(find(keyfield,keyval)){
                return true;
            }
            return false;
        }
    }
