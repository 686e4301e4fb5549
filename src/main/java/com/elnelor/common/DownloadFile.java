/*
 * One config entry: name, server subdirectory, expected size, download flag.
 */
package com.elnelor.common;

class DownloadFile {
	public String subDir; // 相对根目录的子目录
	public String fileName; // 文件名（不含路径）
	public boolean needDownload;
	public int size;
	public int reserved;
}
