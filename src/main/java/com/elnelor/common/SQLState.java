/*
 * Collects column name/value pairs in insertion order and renders them as SQL insert or update
 * text. Numeric values are written raw. String values are single-quoted with embedded quotes
 * doubled, except NOW(), GETDATE() and NULL in any case, which are written unquoted. Column names,
 * table name and the where text are inserted verbatim.
 */
package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

public class SQLState {
	/**
	 * Type tags stored in ConnectionInfo.type to decide quoting.
	 */
	static int numericType = 0;
	static int stringType = 1;

	private List<ConnectionInfo> columns = new ArrayList<ConnectionInfo>();

	public void clear() {
		this.columns.clear();
	}

	public void addValue(String key,String vt) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.name = key;
		ci.value = vt;
		ci.type = stringType;
		columns.add(ci);
	}

	public void addValue(String key,int vt) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.name = key;
		ci.value = "" + vt;
		ci.type = numericType;
		columns.add(ci);
	}

	public String buildInsert(String tableName) {
		List<String> fList = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < this.columns.size(); ++i) {
			ConnectionInfo ci = this.columns.get(i);
			String vt;
			// For example, "O'Neil" becomes 'O''Neil', while the int 5 stays 5.
			if (ci.type == numericType ||ci.value.equalsIgnoreCase("NOW()") || ci.value.equalsIgnoreCase("GETDATE()"))
				vt = ci.value;
			else if (ci.value.equalsIgnoreCase("NULL"))
				vt = ci.value;
			else
				vt = "'" + ci.value.replace("'", "''") + "'";
			values.add(vt);
			fList.add(ci.name);
		}
		String fields = StrCls.joinList(fList, ",", fList.size());
		String vs = StrCls.joinList(values, ",", values.size());
		// For example: insert into t (name,age) values('O''Neil',5).
		return String.format("insert into %s (%s) values(%s)", tableName, fields, vs);
	}

	public String buildUpdate(String tableName, String sKey) {
		List<String> setters = new ArrayList<String>();
		for (int i = 0; i < this.columns.size(); ++i) {
			ConnectionInfo ci = this.columns.get(i);
			String vt;
			if (ci.type == numericType ||ci.value.equalsIgnoreCase("NOW()") || ci.value.equalsIgnoreCase("GETDATE()"))
				vt = String.format("%s=%s",ci.name,ci.value);
			else if (ci.value.equalsIgnoreCase("NULL"))
				vt = String.format("%s=%s",ci.name,ci.value);
			else
				vt = String.format("%s='%s'",ci.name,ci.value.replace("'", "''"));
			setters.add(vt);
		}
		String setClause = StrCls.joinList(setters, ",", setters.size());
		// sKey is used verbatim as the where condition.
		return String.format("update %s set %s where %s ",tableName, setClause, sKey);
	}
}
