package com.elnelor.common;

import java.util.ArrayList;
import java.util.List;

public class SQLState {
	static int numericType = 0;
	static int stringType = 1;

	private List<ConnectionInfo> columns = new ArrayList<ConnectionInfo>();

	public void clear() {
		this.columns.clear();
	}

	public void addValue(String key,String vt) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.token = key;
		ci.host = vt;
		ci.port = stringType;
		columns.add(ci);
	}

	public void addValue(String key,int vt) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.token = key;
		ci.host = "" + vt;
		ci.port = numericType;
		columns.add(ci);
	}

	public String buildInsert(String tableName) {
		List<String> fList = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < this.columns.size(); ++i) {
			ConnectionInfo ci = this.columns.get(i);
			String vt;
			if (ci.port == numericType ||ci.host.equalsIgnoreCase("NOW()") || ci.host.equalsIgnoreCase("GETDATE()"))
				vt = ci.host;
			else if (ci.host.equalsIgnoreCase("NULL"))
				vt = ci.host;
			else
				vt = "'" + ci.host.replace("'", "''") + "'";
			values.add(vt);
			fList.add(ci.token);
		}
		String fields = StrCls.joinList(fList, ",", fList.size());
		String vs = StrCls.joinList(values, ",", values.size());
		String SQL = String.format("insert into %s (%s) values(%s)", tableName, fields, vs);
		return SQL;
	}

	public String buildUpdate(String tableName, String sKey) {
		List<String> setters = new ArrayList<String>();
		for (int i = 0; i < this.columns.size(); ++i) {
			ConnectionInfo ci = this.columns.get(i);
			String vt;
			if (ci.port == numericType ||ci.host.equalsIgnoreCase("NOW()") || ci.host.equalsIgnoreCase("GETDATE()"))
				vt = String.format("%s=%s",ci.token,ci.host);
			else if (ci.host.equalsIgnoreCase("NULL"))
				vt = String.format("%s=%s",ci.token,ci.host);
			else
				vt = String.format("%s='%s'",ci.token,ci.host.replace("'", "''"));
			setters.add(vt);
		}
		String SETTERS = StrCls.joinList(setters, ",", setters.size());
		String SQL = String.format("update %s set %s where %s ",tableName, SETTERS, sKey);
		return SQL;
	}
}
