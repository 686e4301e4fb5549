/*
 * Counts starts in an ini file to detect repeated crashes: start increments crashCount until it
 * reads 3, then sets tooManyCrashes and stops writing. Once the flag is set, logging and
 * clearIfNotCrashed do nothing, so the count is kept. start must run first because it sets
 * filePath.
 */
package com.elnelor.common;

public class StartLog {
	String filePath;
	public boolean tooManyCrashes;
	int crashCount;

	public void start(String logFile) {
		filePath = logFile;
		int n = FileCls.readIniInt(filePath, "StartLog", "crashCount", 0);
		crashCount = n;
		if (n >= 3) {
			tooManyCrashes = true;
		} else {
			tooManyCrashes = false;
			crashCount = n + 1;
			FileCls.writeIniValue(filePath, "StartLog", "crashCount", crashCount);
		}
	}

	public void clear() {
		FileCls.deleteFile(filePath);
	}

	public void writeLog(String logText) {
		if (!tooManyCrashes) {
			FileCls.appendLine(filePath, logText);
		}
	}

	public void clearIfNotCrashed() {
		if (!tooManyCrashes) {
			clear();
		}
	}

	public String readLog() {
		return FileCls.readText(filePath);
	}

}
