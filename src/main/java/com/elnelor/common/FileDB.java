/*
 * Loads a UTF-8 text file of bracketed tables into FileTable objects and writes them back. Each
 * "[name]" line opens a table, "Fields" and "FieldEnc" lines give its column names and types, and
 * every other "key = value" line is handed to the current table as a record. save() rebuilds the
 * whole file from the tables, numbering records by the table cursor, so the keys read from the
 * file are not kept.
 */
package com.elnelor.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileDB {
    public String filePath;
    List<FileTable> tables = new ArrayList<FileTable>();

    String newId() {
        // A random UUID as 32 hex digits with the dashes removed.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    // 加载数据库文件
    public boolean load(String filePath) {
        this.filePath = filePath;
        if (!FileCls.fileExists(filePath)) {
            return false;
        }

        BufferedReader iStreamReader = null;
        try {
            iStreamReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filePath), "utf-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return false;
        }
        FileTable currentTable = null;

        try {
            tables.clear();
            int iLine = 0; // 第一行去掉BOM
            for (; ; ) {
                String aLine = iStreamReader.readLine(); // 一次读一行，读入null时文件结束
                if (aLine == null)
                    break;
                String line = aLine.trim();
                // Only the very first line goes through removeBom; iLine is not advanced after
                // that.
                if (iLine == 0) {
                    line = FileCls.removeBom(line);
                    iLine++;
                }
                // Blank lines and lines starting with "//" are dropped, so save() does not write
                // them back.
                if (line.length() == 0 || line.indexOf("//") == 0)
                    continue;

                if (line.charAt(0) == '[') {
                    String tableName = line.substring(1, line.length() - 1);
                    currentTable = new FileTable(this, tableName);
                    tables.add(currentTable);
                    continue;
                }

                int iEq = line.indexOf("="); // 提取key 和value
                if (iEq < 0)
                    continue;
                // The record key is read but not stored; only the value is passed to addRecord.
                String key = line.substring(0, iEq).trim(); // 记录编号
                String value = line.substring(++iEq, line.length()).trim(); // 记录的值

                if (key.equalsIgnoreCase("Fields")) {
                    currentTable.setColumnNames(value);
                    continue;
                } else if (key.equalsIgnoreCase("FieldEnc")) {
                    currentTable.setColumnTypes(value);
                    continue;
                } else {
                    // Records are kept only once the table has columns, so a table's Fields line
                    // must come before its record lines.
                    if (currentTable != null
                            && currentTable.columnCount > 0) {
                        currentTable.addRecord(value);
                    }
                }
            }
        } catch (IOException e1) { // 如果出错, 退出循环
            e1.printStackTrace();
            return false;
        } finally {
            try {
                iStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    // 保存数据到文件
    public boolean save() {
        String text = "";
        for (int i = 0; i < tables.size(); i++) {
            FileTable table = tables.get(i);
            // Tables without columns are left out of the saved file.
            if (table.columnCount <= 0) {
                continue;
            }

            // 生成表头信息
            text += ("[" + table.tableName + "]\r\n");
            // The header holds the column names joined with ","; no FieldEnc line is written.
            text += ("Fields = " + StrCls.join(table.columnNames, ",", table.columnCount) + "\r\n");

            // Walks the table from first() until isEof(), writing each record as "cursor =
            // record", then a blank line after the table.
            table.first();
            while (!table.isEof()) {
                String sRecordString = table.toRecordString();
                text += String.format("%d = %s\r\n", table.cursor, sRecordString);
                table.next();
            }
            text += "\r\n";
        }
        return FileCls.writeText(filePath, text);
    }

    public FileTable getTable(String tblName) {
        for (int i = 0; i < tables.size(); i++) {
            FileTable curTable = tables.get(i);
            // Names match ignoring case; the first match wins, and null means there is no such
            // table.
            if (curTable.tableName.equalsIgnoreCase(tblName)) {
                return curTable;
            }
        }
        return null;
    }

}
