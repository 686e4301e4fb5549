/*
 * Stores tables of delimited records in a sectioned config file, with one section per table and
 * one numbered key per record. selectTable reads the table's Fields, Index and FieldEnc entries
 * and loads record 0. After that, seek, first, next and hasNoRecord move a single cursor whose
 * column values sit in fieldValues; getField and setField work on that buffer, and insertRecord or
 * update write it back as one separator-joined line. Iteration stops at the first empty key, so
 * records are kept at keys 0, 1, 2 and on without gaps, which deleteRecord preserves by shifting
 * later records down. Changes can be logged to an Event section, which peekEvent, refreshEvent and
 * deleteEvent use as a delayed queue.
 */
package com.elnelor.common;

import java.util.UUID;

public class CTextDB {
	public static String fieldSeparator = "|";
	public static String FIELD_SEPARATOR = "|", RESPONSE_SEPARATOR = "|", PARAM_SEPARATOR = "|";
	private static int maxFields = 50;
	public static String escapeChar = "\\";

	/**
	 * Buffer for the current record: fieldValues[i] belongs to column fieldNames[i], and only the
	 * first fieldCount slots are joined when a record is written.
	 */
	public String fieldValues[], fieldNames[];
	/**
	 * A fieldEncodings entry of 1 marks an encrypted column; recIdIndex is the RecID column, and
	 * the three columns after it hold ModifyTime, the checksum and Sequence, in the order
	 * createTable appends them.
	 */
	int fieldEncodings[], recIdIndex;
	public String tableName, indexFields, cachedValue, rawRecord;
	public boolean autoSave, logChanges;
	/**
	 * nextFreeRecord is where insertRecord starts looking for an empty key; currentRecord is the
	 * cursor that seek, next, update and deleteCurrent use.
	 */
	public int fieldCount, currentRecord, nextFreeRecord;

	public String filePath;
	ConfigFile iniFile = new ConfigFile();
	int eventExpiry;
	public boolean useRecId;

	public String newUuid() {
		UUID uuid = UUID.randomUUID();
		String sUuid = uuid.toString();
		sUuid = sUuid.replaceAll("-", "");
		return sUuid;
	}

	/**
	 * Returns an empty string for every input, so the check in loadFields passes only when a
	 * record's stored checksum column is empty.
	 */
	String makeChecksum(String recId, String modifyTime) {
		return "";
	}

	public CTextDB() {
		fieldValues = new String[maxFields];
		fieldNames = new String[maxFields];
		fieldEncodings = new int[maxFields];
		autoSave = true;
		logChanges = false; // Default db event log
		// Added to nowSecondsInt() by refreshEvent, hiding an event from peekEvent for this long.
		eventExpiry = 300;
		useRecId = false;
	}

	public boolean open(String fileName) {
		filePath = fileName;
		return iniFile.load(fileName);
	}

	int getVersion() {
		return iniFile.getInt("Info", "Version", 0);
	}

	void setVersion(int version) {
		iniFile.setInt("Info", "Version", version);
	}

	public boolean save() {
		return iniFile.save();
	}

	/**
	 * Returns -1 for a missing or empty key, otherwise the number of split values. With useRecId,
	 * a checksum mismatch blanks columns 0 to recIdIndex+2 and returns 0. Slots past the split
	 * count keep earlier contents, which is why seek clears the buffer first.
	 */
	public int loadFields(String sectionName, String key) {
		rawRecord = iniFile.getValue(sectionName, key, "");
		if (rawRecord.length() == 0)
			return -1;
		String[] values = StrCls.splitKeepingTrailing(rawRecord, fieldSeparator);

		for (int i = 0; i < values.length; i++)
			fieldValues[i] = values[i];
		if (!useRecId)
			return values.length;

		String checksum = makeChecksum(fieldValues[recIdIndex], fieldValues[recIdIndex + 1]);
		if (fieldValues[recIdIndex + 2].equals(checksum))
			return values.length;

		// Checksum mismatch: discard the loaded values
		for (int i = 0; i < recIdIndex + 3; i++)
			fieldValues[i] = "";
		return 0;
	}

	int loadFields(String sectionName, int index) {
		String key = Integer.toString(index);
		return loadFields(sectionName, key);
	}

	/**
	 * A column number at or past fieldCount returns an empty string without reading the record.
	 */
	String readField(String sectionName, String key, int index) {
		if (index >= fieldCount)
			return "";
		loadFields(sectionName, key);
		return fieldValues[index];
	}

	/**
	 * RecID must stay directly before ModifyTime, ModifyValue and Sequence, because insertRecord
	 * and update address them as recIdIndex+1 to +3.
	 */
	public boolean createTable(String tableName, String fields, String indexFields) {
		if (!indexFields.equals(""))
			iniFile.setValue(tableName, "Index", indexFields);
		boolean ret = iniFile.setValue(tableName, "Fields", fields + ",RecID,ModifyTime,ModifyValue,Sequence");
		this.save();
		return ret;
	}

	int findRecIdIndex() {
		for (int i = 0; i < fieldCount; i++)
			if (fieldNames[i].equals("RecID"))
				return i;
		return -1;
	}

	/**
	 * Scans keys downward from the section's key count and returns the highest non-empty numeric
	 * key plus one; e.g. keys 0 to 2 filled gives 3. A '(del)' marker counts as filled.
	 */
	int findRecordCount() {
		String key;

		int i, n = iniFile.countInSection(tableName);
		for (i = n - 1; i >= 0; i--) {
			key = Integer.toString(i);
			String value = iniFile.getValue(tableName, key, "");
			if (value.length() > 0)
				return ++i;
		}
		return 0;
	}

	/**
	 * Only the first fieldCount codes are parsed, so selectTable must have set fieldCount before
	 * this is called.
	 */
	void storeFieldEncodings(String fieldEnc) {
		String fields[] = StrCls.splitPadded(fieldEnc, ",", maxFields);
		for (int i = 0; i < fieldCount; i++)
			fieldEncodings[i] = StrCls.parseIntOrZero(fields[i]);
		iniFile.setValue(tableName, "FieldEnc", fieldEnc);
	}

	public boolean selectTable(String tableName) {
		return selectTable(tableName, false);
	}

	/**
	 * All maxFields slots are blanked so that columns from a previously selected, wider table
	 * cannot linger in the buffer.
	 */
	public boolean selectTable(String tableName, boolean refreshDB) {
		if (refreshDB)
			this.open(this.filePath);

		for (int i = 0; i < maxFields; i++) {
			fieldValues[i] = "";
			fieldNames[i] = "";
		}
		this.tableName = tableName;
		String fieldNamesStr = iniFile.getValue(tableName, "Fields", "");
		if (fieldNamesStr.length() == 0) {
			return false;
		}
		String[] fields = StrCls.splitKeepingTrailing(fieldNamesStr, ",");
		for (int i = 0; i < fields.length; i++)
			fieldNames[i] = fields[i];
		fieldCount = fields.length;

		indexFields = iniFile.getValue(tableName, "Index", "");

		String fieldEnc = iniFile.getValue(tableName, "FieldEnc", "");
		fields = StrCls.splitPadded(fieldEnc, ",", maxFields);
		for (int i = 0; i < fieldCount; i++)
			fieldEncodings[i] = StrCls.parseIntOrZero(fields[i]);

		recIdIndex = findRecIdIndex();
		// A missing RecID column is rejected only when useRecId is on, since stamping and checksum
		// checks index from it.
		if (useRecId && recIdIndex < 0) {
			return false;
		}
		loadFields(tableName, 0);
		currentRecord = 0;
		nextFreeRecord = findRecordCount();
		return true;
	}

	public void close() {
		tableName = "";
		fieldCount = 0;
		currentRecord = 0;
		save();
	}

	public boolean first() {
		return seek(0);
	}

	/**
	 * A negative index reloads the current record without moving. The result is true whenever the
	 * key holds any text, including '(del)' or a record that failed its checksum, since loadFields
	 * then returns 0, not -1.
	 */
	public boolean seek(int index) {
		for (int i = 0; i < maxFields; i++)
			fieldValues[i] = "";

		if (index < 0)
			index = currentRecord;
		else
			currentRecord = index;

		int len = loadFields(tableName, index);

		return len >= 0;
	}

	/**
	 * Reloads the current record as a side effect; loops call this, read fields, then call next().
	 */
	public boolean hasNoRecord() {
		return !seek(currentRecord);
	}

	public void next() {
		currentRecord++;
	}

	public int fieldIndex(String fieldName) {
		for (int i = 0; i < fieldCount; i++)
			if (fieldNames[i].equalsIgnoreCase(fieldName))
				return i;
		return -1;
	}

	/**
	 * The value names a key and a part count; e.g. "BigValX-3" concatenates parts BigValX-0,
	 * BigValX-1 and BigValX-2 from the table's BigVal section.
	 */
	String readBigValue(String value) {
		String[] values = StrCls.splitPadded(value, "-", 2);
		String key = values[0];
		int itemCount = StrCls.parseIntOrZero(values[1]);
		String ret = "";
		for (int i = 0; i < itemCount; i++) {
			String partKey = String.format("%s-%d", key, i);
			ret += iniFile.getValue(tableName + "BigVal", partKey, "");
		}
		return ret;
	}

	public String getField(String fieldName) {
		int index = fieldIndex(fieldName);
		if (index < 0)
			return "";
		// The assembled text is cached back into the buffer, so a later update writes it into the
		// record line itself.
		if (fieldValues[index].indexOf("BigVal") == 0)
			fieldValues[index] = readBigValue(fieldValues[index]);

		if (fieldEncodings[index] == 1)
			return StrCls.decryptText(fieldValues[index], "");
		return fieldValues[index];
	}

	public int getInt(String fieldName) {
		String value = getField(fieldName);
		return StrCls.parseIntOrZero(value);
	}

	public void setField(String fieldName, String value) {
		if (value == null)
			value = "";
		int i = fieldIndex(fieldName);
		if (i >= 0 && i < fieldCount)
			if (fieldEncodings[i] == 1)
				fieldValues[i] = StrCls.encryptText(value, "");
			else
				fieldValues[i] = value;
	}

	/**
	 * Stores the value as given, with no encryption or null handling, unlike the name-based
	 * overload.
	 */
	public void setField(int index, String value) {
		if (index >= 0 && index < fieldCount)
			fieldValues[index] = value;
	}

	public void setField(String fieldName, int i) {
		setField(fieldName, Integer.toString(i));
	}

	public void clearFields() {
		for (int i = 0; i < fieldCount; i++)
			fieldValues[i] = "";
	}

	/**
	 * Takes the first empty key at or after nextFreeRecord, stamps RecID columns if enabled,
	 * writes the first fieldCount values, and returns the new record number.
	 */
	public int insertRecord() {
		String key;

		this.currentRecord = nextFreeRecord;
		while (true) {
			key = String.format("%d", this.currentRecord);
			String value = iniFile.getValue(tableName, key, "");
			if (value.length() == 0) // Existing records may be marked '(del)'
				break;
			this.currentRecord++;
		}

		// Stamping needs useRecId and a RecID column after position 0; a new record gets a fresh
		// UUID, the current time, its checksum and sequence "0".
		if (useRecId && recIdIndex > 0) {
			fieldValues[recIdIndex] = newUuid();
			String timeStr = Integer.toString(StrCls.nowSecondsInt());
			fieldValues[recIdIndex + 1] = timeStr;
			fieldValues[recIdIndex + 2] = makeChecksum(fieldValues[recIdIndex], timeStr);
			fieldValues[recIdIndex + 3] = "0";
		}

		String joinedStr = StrCls.join(fieldValues, fieldSeparator, fieldCount);
		key = Integer.toString(this.currentRecord);
		boolean ret = iniFile.setValue(tableName, key, joinedStr);

		if (ret && logChanges)
			if (useRecId && recIdIndex > 0)
				logEvent("Insert", fieldValues[recIdIndex], fieldValues[recIdIndex + 3]);
		if (ret && autoSave)
			save();
		int ret2 = this.currentRecord;
		nextFreeRecord = this.currentRecord + 1;
		return ret2;
	}

	/**
	 * Rewrites the record at currentRecord from the buffer; with RecID columns the time is
	 * restamped and Sequence incremented, e.g. "3" becomes "4".
	 */
	public boolean update(boolean logEvent) {
		if (useRecId && recIdIndex > 0) {
			String timeStr = Integer.toString(StrCls.nowSecondsInt());
			fieldValues[recIdIndex + 1] = timeStr;
			fieldValues[recIdIndex + 2] = makeChecksum(fieldValues[recIdIndex], timeStr);
			int n = StrCls.parseIntOrZero(fieldValues[recIdIndex + 3]);
			fieldValues[recIdIndex + 3] = Integer.toString(n + 1);
		}
		String joinedStr = StrCls.join(fieldValues, fieldSeparator, fieldCount);
		String key = Integer.toString(currentRecord);
		boolean ret = iniFile.setValue(tableName, key, joinedStr);

		if (ret && logEvent)
			logEvent("Update", fieldValues[recIdIndex], fieldValues[recIdIndex + 3]);

		if (ret && autoSave)
			save();
		return ret;
	}

	public boolean update() {
		return update(logChanges);
	}

	/**
	 * Overwrites the record whose RecID matches, leaving currentRecord where find stopped, or else
	 * uses the first empty key from 0.
	 */
	public boolean saveRecord(String tableName, String recId, String recValues) {
		selectTable(tableName);
		if (!find("RecID", recId)) {
			this.currentRecord = 0;
			while (true) {
				String key = Integer.toString(currentRecord);
				String value = iniFile.getValue(tableName, key, "");
				if (value.length() == 0)
					break;
				this.currentRecord++;
			}
		}

		String key = Integer.toString(currentRecord);
		// fieldCount becomes the length of the split array, which decides how many columns are
		// joined into the stored line.
		String values[] = StrCls.splitPadded(recValues, fieldSeparator, maxFields);
		for (int i = 0; i < values.length; i++)
			fieldValues[i] = values[i];
		fieldCount = values.length;
		String joinedStr = StrCls.join(fieldValues, fieldSeparator, fieldCount);
		iniFile.setValue(tableName, key, joinedStr);
		save();
		return true;
	}

	/**
	 * Shifts each later record down one key until an empty value is copied, which also blanks the
	 * old last slot; e.g. with records 0 to 3, deleting 1 moves 2 to 1 and 3 to 2, blanks 3, and
	 * sets nextFreeRecord to 3.
	 */
	public boolean deleteRecord(int recIndex) {
		String key, value;

		while (true) {
			key = Integer.toString(recIndex + 1);
			value = iniFile.getValue(tableName, key, "");
			key = Integer.toString(recIndex);
			iniFile.setValue(tableName, key, value);
			if (value.length() == 0)
				break;
			recIndex++;
		}
		nextFreeRecord = recIndex;

		// The event uses the buffer, which still holds whichever record was last loaded, not the
		// shifted data.
		if (logChanges)
			logEvent("Delete", fieldValues[recIdIndex], fieldValues[recIdIndex + 3]);

		if (autoSave)
			save();
		return true;
	}

	public boolean deleteCurrent() {
		return deleteRecord(currentRecord);
	}

	/**
	 * Marks every record up to the first empty key as '(del)' instead of removing it.
	 */
	public boolean deleteAll() {
		String key;
		int i = 0;

		while (true) {
			key = Integer.toString(i);
			String value = iniFile.getValue(tableName, key, "");
			if (value.equals("")) {
				break;
			}
			iniFile.setValue(tableName, key, "(del)");
			i++;
		}
		// insertRecord skips non-empty '(del)' keys, so after deleting three records the next
		// insert lands at key 3.
		nextFreeRecord = 0;

		if (logChanges)
			logEvent("DeleteAll", "", "");

		if (autoSave)
			save();
		return true;
	}

	/**
	 * Binary search over records 0 to nextFreeRecord-1; these must be sorted ascending by the
	 * column's stored text. rLow stays below the key and rHigh at or above it until they are
	 * adjacent.
	 */
	public boolean findSorted(String indexFieldName, String searchKey) {
		int index = fieldIndex(indexFieldName);
		if (index < 0)
			return false;

		if (fieldEncodings[index] == 1)
			searchKey = StrCls.encryptText(searchKey, "");

		int rLow = -1;
		int rHigh = nextFreeRecord - 1;
		while (true) {
			// E.g. values a, c, e and key c: rLow -1, rHigh 2 gives current 0, so rLow becomes 0;
			// then current 1 matches, so rHigh becomes 1 and the loop ends.
			int current = (rHigh - rLow) / 2 + rLow;
			this.seek(current);
			int n = fieldValues[index].compareTo(searchKey);
			if (n < 0) // low...<k
				rLow = current;
			else if (n >= 0) // k<...=high
				rHigh = current;

			if (rLow + 1 >= rHigh)
				break;
		}

		// Leaves currentRecord on the first record not less than the key even on a miss; the final
		// match is case-sensitive, unlike find.
		this.seek(rHigh);
		if (fieldValues[index].equals(searchKey))
			return true;
		return false; // Not found
	}

	/**
	 * Linear, case-insensitive scan from record 0 that compares stored text as is, without
	 * encoding the key for encrypted columns.
	 */
	public boolean find(int fieldIndex, String searchKey) {
		currentRecord = 0;
		while (!this.hasNoRecord()) {
			if (fieldValues[fieldIndex].equalsIgnoreCase(searchKey))
				return true;
			this.next();
		}
		return false;
	}

	public boolean find(String indexFieldName, String searchKey) {
		int index = fieldIndex(indexFieldName);
		if (index < 0)
			return false;

		// Encrypted columns are compared in stored form, so a match needs encryptText to give the
		// same output each time for the same text.
		if (fieldEncodings[index] == 1)
			searchKey = StrCls.encryptText(searchKey, "");

		for (this.first(); !this.hasNoRecord(); this.next())
			if (fieldValues[index].equalsIgnoreCase(searchKey))
				return true;

		return false;
	}

	/**
	 * Both columns must match on the same record; the scan stops on the first such record.
	 */
	public boolean find(String indexFieldName1, String searchKey1, String indexFieldName2, String searchKey2) {
		int index = fieldIndex(indexFieldName1);
		if (index < 0)
			return false;

		if (fieldEncodings[index] == 1)
			searchKey1 = StrCls.encryptText(searchKey1, "");

		int index2 = fieldIndex(indexFieldName2);
		if (index2 < 0)
			return false;

		if (fieldEncodings[index2] == 1)
			searchKey2 = StrCls.encryptText(searchKey2, "");

		for (this.first(); !this.hasNoRecord(); this.next())
			if (fieldValues[index].equalsIgnoreCase(searchKey1) && fieldValues[index2].equalsIgnoreCase(searchKey2))
				return true;

		return false;
	}

	public boolean selectWhere(String tableName, String indexFieldName, String searchKey) {
		selectTable(tableName);
		if (find(indexFieldName, searchKey))
			return true;
		return false;
	}

	/**
	 * For inserts, the Index columns become a where clause such as Unit='11' and Title='22'.
	 * Events are keyed by recId, so a later event for the same record replaces an earlier one.
	 */
	void logEvent(String eventType, String recId, String extra) {
		String whereClause = "";
		if (eventType.equals("Insert") && !this.indexFields.equals("")) {
			String[] tableFields = StrCls.splitKeepingTrailing(this.indexFields, ",");
			for (int i = 0; i < tableFields.length; i++)
				tableFields[i] = tableFields[i] + "='" + getField(tableFields[i]) + "'";
			whereClause = StrCls.join(tableFields, " and ", tableFields.length);
		}

		String timeStr = Integer.toString(StrCls.nowSecondsInt());
		// Positions: 0 type, 1 table, 2 recId, 3 extra, 4 where clause, 5 time after which
		// peekEvent will return it.
		String rec = eventType + fieldSeparator + tableName + fieldSeparator + recId + fieldSeparator + extra + fieldSeparator
				+ whereClause + fieldSeparator + timeStr;
		iniFile.setValue("Event", recId, rec);
	}

	public void logInsert() {
		logEvent("Insert", fieldValues[recIdIndex], fieldValues[recIdIndex + 3]);
	}

	public String peekEvent() {
		String firstEvent = iniFile.getValueByIndex("Event", 0);
		if (firstEvent.equals(""))
			return "";
		String fields[] = StrCls.splitKeepingTrailing(firstEvent, fieldSeparator);
		// An unparsable time falls back to now, so such an event is returned at once.
		int waitUntil = StrCls.parseIntOrDefault(fields[5], StrCls.nowSecondsInt());
		if (StrCls.nowSecondsInt() < waitUntil)
			return "";

		return firstEvent;
	}

	/**
	 * Pushes position 5 to now plus eventExpiry and keeps only the first six values.
	 */
	public void refreshEvent(String key) {
		String event = iniFile.getValue("Event", key, "");
		if (event.equals(""))
			return;
		String values[] = StrCls.splitPadded(event, fieldSeparator, 10);
		int future = StrCls.nowSecondsInt() + eventExpiry;
		values[5] = Integer.toString(future);
		event = StrCls.join(values, fieldSeparator, 6);
		iniFile.setValue("Event", key, event);
	}

	/**
	 * Overwrites the event with '(del)' instead of removing its key.
	 */
	public void deleteEvent(String key) {
		iniFile.setValue("Event", key, "(del)");
		if (autoSave)
			save();
	}

	/**
	 * Opens the file, walks the Lesson table reading each Title, then inserts one record.
	 */
	public static void runDemo(String[] args) {
		CTextDB db = new CTextDB();

		db.open("./enfrp1a_book.txt");

		db.selectTable("Lesson");
		while (!db.hasNoRecord()) {
			db.getField("Title");
			db.next();
		}

		// The failed final seek of the loop has cleared the buffer, so the new record holds only
		// these four columns plus any RecID stamping.
		db.setField("Unit", "11");
		db.setField("Title", "22");
		db.setField("Image", "33");
		db.setField("StartPage", "44");
		db.insertRecord();
	}

}
