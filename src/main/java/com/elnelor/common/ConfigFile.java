/*
 * Reads a UTF-8 INI-style file into the entries list in line order, lets callers read, set, count
 * and list keys by section, and writes the list back with save(). save() writes to the path that
 * the last load() recorded. Section and key matching ignores case. A value of "(del)" marks an
 * entry as deleted: lookups, counts and save() skip it, though it stays in the list.
 */
package com.elnelor.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

/**
 * Holds an INI-style file as an ordered list of triples of section, key name and value. Blank
 * and "//" lines are kept as entries with empty name and value so save() writes the file back in
 * the same shape.
 */
public class ConfigFile {

	String filePath;
	/**
	 * save() writes a section header only where the section changes between neighbouring entries,
	 * so the order of entries decides the file's layout.
	 */
	Vector<KeyValueTriple> entries = new Vector<KeyValueTriple>();

	// 加载文件
	public boolean load(String path) {
		filePath = path;
		entries.removeAllElements();
		if (FileCls.fileExists(path) == false) {
			return false;
		}

		BufferedReader iStreamReader = null;
		try {
			iStreamReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return false;
		}

		try {
			entries.removeAllElements();
			String section = "";
			for (; ; ) {
				String line = iStreamReader.readLine(); // 一次读一行，读入null时文件结束
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.length() == 0 || line.indexOf("//") == 0) {
					// 空行和注释行保留为空条目
					KeyValueTriple triple = new KeyValueTriple();
					// Comment lines also get an empty value, so save() writes them back as blank
					// lines.
					triple.name = "";
					triple.section = section;
					triple.value = "";
					entries.add(triple);
					continue;
				}

				// A line such as "[Main]" sets section "Main" for the lines after it; the header
				// itself gets no entry.
				if (line.charAt(0) == '[') {
					section = line.substring(1, line.length() - 1);
					continue;
				}

				int iEq = line.indexOf("="); // 提取key 和value
				// A line with no '=' is kept whole in value with an empty name, so it is written
				// back unchanged and never matched by getValue.
				if (iEq < 0) {
					KeyValueTriple triple = new KeyValueTriple();
					triple.name = "";
					triple.section = section;
					triple.value = line;
					entries.add(triple);
					continue;
				}

				KeyValueTriple triple = new KeyValueTriple();
				// The split is at the first '=' only: "a = b = c" gives name "a" and value "b =
				// c".
				triple.name = line.substring(0, iEq).trim();
				triple.value = line.substring(++iEq, line.length()).trim();
				triple.section = section;
				entries.add(triple);
			}

			// 清掉最后空行
			if (entries.size() > 0) {
				// At most one trailing blank entry is dropped.
				KeyValueTriple triple = entries.get(entries.size() - 1);
				if (triple.name.equals("") && triple.value.equals("")) {
					entries.remove(entries.size() - 1); // 删除最后一个
				}
			}
		} catch (IOException e1) { // 如果出错, 退出循环
			e1.printStackTrace();
			// A read error returns false, with whatever entries were read before it.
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

	public boolean writeFile(String filePath,String sets)
	{
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
			osw.write(sets);
			osw.flush();
			osw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// 保存到文件
	public boolean save() {
		String sets = "";
		String lastSection = "";
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);
			// This check comes before the "(del)" skip, so a section whose entries are all deleted
			// still gets its header; entries with section "" get no header.
			if (!triple.section.equals("")
					&& !lastSection.equalsIgnoreCase(triple.section)) {
				lastSection = triple.section;
				sets += "[" + lastSection + "]" + "\r\n";
			}
			if (triple.value.equals("(del)")) { // KeyValueTriple 被标记为删除
				continue;
			}
			// Nameless entries print just their value: empty for blank lines, the whole text for
			// lines without '='.
			if (triple.name.equals("")) {
				sets += triple.value + "\r\n";
			} else {
				sets += triple.name + " = " + triple.value + "\r\n";
			}
		}
		return writeFile(filePath,sets);
	}

	public int countInSection(String section) {
		int iCount = 0;
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);
			if (triple.value.equals("(del)")) { // KeyValueTriple 被标记为删除
				continue;
			}
			// Blank lines of the section count as well.
			if (triple.section.equalsIgnoreCase(section)) {
				iCount++;
			}
		}
		return iCount;
	}

	public String getValue(String section, String keyName, String defValue) {
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);
			if (triple.value.equals("(del)")) { // KeyValueTriple 被标记为删除
				continue;
			}
			if (triple.section.equalsIgnoreCase(section)
					&& triple.name.equalsIgnoreCase(keyName)) {
				// A key found with a value that StrCls.isEmpty reports empty yields defValue, as a
				// missing key does.
				if (StrCls.isEmpty(triple.value)) {
					return defValue;
				} else {
					return triple.value;
				}
			}
		}
		return defValue;
	}

	public int getInt(String section, String keyName, int defValue) {
		String sDef = Integer.toString(defValue);
		String sValue = getValue(section, keyName, sDef);
		return StrCls.parseIntOrDefault(sValue, defValue);
	}

	public boolean setValue(String section, String keyName, String value) {
		// bFound turns true at the section's first entry and stays true, so the loop then stops at
		// the first nameless entry, the matching key, or the first entry of another section.
		// "(del)" is not skipped here, so a deleted key of that name gets the new value. Example:
		// entries A:x=1, A:blank, B:y=2 with setValue("A","z","3") insert z at index 1.
		boolean bFound = false;
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);

			if (triple.section.equalsIgnoreCase(section)) {
				bFound = true;
			}

			if (bFound) {
				if (triple.section.equalsIgnoreCase(section)) {
					if (triple.name.equals("")) {// 没有value名字
						KeyValueTriple triple2 = new KeyValueTriple();
						triple2.section = section;
						triple2.name = keyName;
						triple2.value = value;
						entries.insertElementAt(triple2, i);
						return true;
					}

					if (triple.name.equalsIgnoreCase(keyName)) {
						triple.value = value;
						entries.set(i, triple);
						return true;
					}
				} else {
					// The section ended without the key, so the new entry goes right after the
					// section's last entry.
					KeyValueTriple triple2 = new KeyValueTriple();
					triple2.section = section;
					triple2.name = keyName;
					triple2.value = value;
					entries.insertElementAt(triple2, i);
					return true;
				}
			}
		}

		// 没有找到section,则在末尾添加
		KeyValueTriple triple2 = new KeyValueTriple();
		// Reached when the section is absent or its entries run to the end of the list; save()
		// adds a header if the previous section differs. Always returns true.
		triple2.section = section;
		triple2.name = keyName;
		triple2.value = value;
		entries.add(triple2);
		return true;
	}

	public boolean setInt(String section, String keyName, int value) {
		return setValue(section,keyName,Integer.toString(value));
	}

	String getValueByIndex(String section, int index) {
		// jj counts the live entries of the section, nameless ones included; index 0 is the first,
		// and an index past the end returns "".
		int jj = 0;
		// Only values are returned, not names.
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);

			if (triple.value.equals("(del)")) {
				continue;
			}

			if (triple.section.equalsIgnoreCase(section)) {
				if (jj == index) {
					if (triple.section.equalsIgnoreCase(section)) {
						return triple.value;
					}
				} else {
					jj++;
				}
			}
		}
		return "";
	}

	public int getSectionValues(String section, List<String> list) {
		// 找到section的位置
		int idx = -1;
		for (int i = 0; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);
			if (!triple.value.equals("(del)") && triple.section.equalsIgnoreCase(section)) {
				idx = i;
				break;
			}
		}
		if (idx < 0) {
			return 0;
		} // 没有找到section

		// Collects until an entry of another section appears; deleted entries do not end the run,
		// and entries of the same section further down the list are not reached.
		for (int i = idx; i < entries.size(); i++) {
			KeyValueTriple triple = entries.get(i);
			if (triple.value.equals("(del)")) {
				continue;
			}

			if (!triple.section.equalsIgnoreCase(section)) {
				break;
			}
			if (triple.name.equals("")) {
				list.add(triple.value);
			} else {
				list.add(triple.name + "=" + triple.value);
			}
		}

		// The count includes any items the list already held.
		return list.size();
	}
}
