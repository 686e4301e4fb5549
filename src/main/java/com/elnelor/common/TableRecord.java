/*
 * Holds one row of string values by index; clear() nulls them only after setValue has marked the
 * row dirty.
 */
package com.elnelor.common;

class TableRecord {
	boolean		dirty				=false;
	String[] 	values;
	TableRecord(){
	}
	TableRecord(int size){
		values =new String[size];
	}
	void clear(){
		if (!dirty) return;
		dirty =false;
		for (int p=0;p< values.length;p++)
			values[p] =null;
	}
	void setValue(int index,String value){
		values[index] =value;
		dirty =true;
	}
} //TableRecord
