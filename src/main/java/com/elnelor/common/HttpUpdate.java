/*
 * Brings a local folder in line with a file list published on a server, downloading each missing
 * or wrong-size file in turn. checkUpdate compares the local config's length with the expected
 * size: on a match it parses the config into fileList and marks which entries need downloading;
 * otherwise it downloads the config first. The download listener drives a chain where every
 * success or failure calls downloadNext, which uses currentIndex and the needDownload flags to
 * pick the next entry. Progress goes out as Handler messages and to optional click listeners,
 * which are invoked with a null View.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HttpUpdate {
	private DownloadUtil downloader;
	/**
	 * Codes sent as Message.what; obj is always an empty string.
	 */
	public static int MSG_UP_TO_DATE = 1000;
	public static int MSG_FINISHED_ALL = 1001;
	public static int MSG_FILE_OK = 1002;
	public static int MSG_FAILED = 1003;

	public View.OnClickListener onUpToDate = null;
	public View.OnClickListener onAllDone = null;
	public View.OnClickListener onDownloadSuccess = null;
	public View.OnClickListener onErrorListener = null;

	public int needDownCount;
	public int totalSize;

	// 需要下载的文件列表
	List<DownloadFile> fileList = new ArrayList<DownloadFile>();

	// 网络路径，带最后的 "/"
	String serverUrl;

	// 本地路径，带最后的 "/"
	String localDir;
	// 配置文件名
	String configName;
	// 是否校验本地文件大小(不校验则只要存在就不再下载)
	boolean verifyLocalSize;
	Handler handler;
	/**
	 * Index in fileList of the file being downloaded; start sets it to -1 so the forward search
	 * begins at entry 0.
	 */
	int currentIndex;
	// 下载进度百分比
	int percent;
	/**
	 * Latest per-file progress from the downloader, read by updatePercent to credit the current
	 * file partially.
	 */
	public int downloadProgress;
	int downloadedBytes;
	int fileCount;

	public HttpUpdate(String url, String localPath, String configFileName, boolean verifySize, final Handler handler) {
		serverUrl = url;
		localDir = localPath;
		configName = configFileName;
		this.handler = handler;
		verifyLocalSize = verifySize;
		currentIndex = 0;
		downloadedBytes = 0;
		fileCount = 0;
		percent = 0;
		// With maxRetry 1 the first finished pass raises retryCount to 1, so no second pass is
		// started.
		maxRetry = 1;
		retryCount = 0;
		downloader = new DownloadUtil();
	}

	void log(String s) {
		// 日志输出已关闭
	}

	String resolveLocalPath(String name) {
		// Any directory part of name is dropped, so every file lands directly in localDir.
		return localDir + FileCls.getFileName(name);
	}

	int retryCount;

	// Config配置文件已下载则返回可下载的文件大小，否则返回-1
	public int checkUpdate(int fileSize) {
		// Reset so a new check gets a fresh retry budget; a return of -1 means the config is
		// downloading and the listener continues the work.
		retryCount = 0;
		String url = serverUrl + configName;
		log("checkUpdate:" + url);
		String lFileName = resolveLocalPath(configName);
		int actual = FileCls.fileLength(lFileName);
		if (actual <= 0) {
			anUtils.copyRawIfNeeded(FileCls.getFileName(lFileName));
			actual = FileCls.fileLength(lFileName);
		}
		// Length is the only up-to-date test; an expected size of 0 never matches, so the config
		// is always fetched.
		if (actual > 0 && actual == fileSize) {
			loadFileList();
			int downSize = computeDownloadSize();
			sendMessage(MSG_UP_TO_DATE, "");
			if (this.onUpToDate != null)
				this.onUpToDate.onClick(null);
			return downSize;
		} else {
			// The listener recognises this as the config by its name and only loads the list; the
			// caller must still call start().
			downloadFile(url, lFileName);
			return -1;
		}
	}

	void sendMessage(int msg, String x) {
		if (handler == null)
			return;
		Message message = new Message();
		message.what = msg;
		message.obj = x;
		handler.sendMessage(message);
	}

	public int checkUpdate(String url, String localPath, String configFileName, int fileSize) {
		serverUrl = url;
		localDir = localPath;
		configName = configFileName;
		return checkUpdate(fileSize);
	}

	// 下载一个文件
	void downloadFile(String downUrl, final String fileName) {
		// The listener checks the downloaded result through fileName; the downloader itself is
		// given only localDir.
		downloader.download(downUrl, localDir, new DownloadUtil.OnDownloadListener() {

			@Override
			public void onDownloadSuccess() {
				// 下载失败?
				do {
					int len = FileCls.fileLength(fileName);

					// 是否包格式内容
					if (len >= 4096)
						break;
					// Only files under 4096 bytes are inspected; a first line with "404" plus "Not
					// Found", or an XML header, marks an error page, which is deleted and reported
					// before the chain moves on.
					final String firstLine = FileCls.readFirstLine(fileName);
					if (StrCls.contains(firstLine, "404") && StrCls.contains(firstLine, "Not Found")
							|| StrCls.contains(firstLine, "<?xml")) {
						FileCls.deleteFile(fileName);
						sendMessage(MSG_FAILED, "");
						if (HttpUpdate.this.onErrorListener != null)
							HttpUpdate.this.onErrorListener.onClick(null);

						downloadNext();
						return;
					}
				} while (false);

				// Names are compared case-insensitively to tell the config download apart from
				// list entries.
				if (StrCls.compareIgnoreCase(FileCls.getFileName(fileName),
						FileCls.getFileName(configName)) == 0) {
					loadFileList();
					computeDownloadSize();
					sendMessage(MSG_UP_TO_DATE, "");
					if (HttpUpdate.this.onUpToDate != null)
						HttpUpdate.this.onUpToDate.onClick(null);
				} else {
					// A length mismatch is reported as a failure, but the chain still continues
					// with the next file.
					if (!checkFile(currentIndex))
						do {
							sendMessage(MSG_FAILED, "");
							if (HttpUpdate.this.onErrorListener != null)
								HttpUpdate.this.onErrorListener.onClick(null);
							break;
						} while (false);
					else {
						sendMessage(MSG_FILE_OK, "");
						if (HttpUpdate.this.onDownloadSuccess != null)
							HttpUpdate.this.onDownloadSuccess.onClick(null);
					}
					downloadNext();
				}
			}

			@Override
			public void onDownloading(int progress) {
				downloadProgress = progress;
			}

			@Override
			public void onDownloadFailed() {
				// Failure moves to the next file first, then reports.
				log("down fail:" + FileCls.getFileName(fileName));
				downloadNext();
				sendMessage(MSG_FAILED, "");
				if (HttpUpdate.this.onErrorListener != null)
					HttpUpdate.this.onErrorListener.onClick(null);

			}
		});

	}

	/**
	 * Reads lines of the form "path|size": lines under 2 characters and "//" lines are skipped, a
	 * line starting with '[' ends parsing, and size <= 0 drops the entry. For example,
	 * "img/a.png|1200" gives fileName "a.png", size 1200, subDir from "img/a.png"; "a.png|1200"
	 * gives subDir "".
	 */
	int loadFileList() {
		String fCfg = resolveLocalPath(configName);
		fileList.clear();
		int i;
		List<String> lines = new ArrayList();
		FileCls.readLines(fCfg, lines);
		i = 0;
		while (i < lines.size()) {
			String s = lines.get(i).trim();
			if (s.length() < 2) {
				i++;
				continue;
			}

			do { // 遇到 '[' 则停止搜索
				char c1 = s.charAt(0);
				if (c1 == '[') {
					// Pushing i to the end makes the outer loop exit after this break.
					i = lines.size();
					break;
				} else if (s.length() < 2)
					break;

				if (s.length() >= 2) {
					char c2 = s.charAt(1);
					if (c1 == '/' && c2 == '/')
						break;
				}
				DownloadFile fe = new DownloadFile();

				String args[] = StrCls.splitPadded(s, "|", 10);
				fe.fileName = FileCls.getFileName(args[0]);
				fe.size = StrCls.parseIntOrZero(args[1]);

				if (fe.size <= 0)
					break;

				if (fe.fileName.equals(args[0])) {
					fe.subDir = "";
				} else {
					fe.subDir = FileCls.getParentPath(args[0]);
				}
				// 添加到列表
				fileList.add(fe);
			} while (false);

			i++;
		}

		fileCount = fileList.size();
		return fileList.size();
	}

	// /有多少项需要下载,计算下载总字节数，更新进度使用
	int computeDownloadSize() {
		// For each entry, a missing local file is recovered from app resources when possible
		// (ini/txt copied, jpg/png or others looked up by id; a nonzero id means no download).
		// With verifyLocalSize, size 1200 against a local 1000 marks the entry and adds 1200 to
		// totalSize; without it, any existing file counts as matching.
		totalSize = 0;
		int needDown = 0;

		String prefix = localDir;
		for (int i = 0; i < fileCount; ++i)
			try {

				DownloadFile fe = fileList.get(i);

				String lFileName = prefix + fe.fileName;
				String ext = FileCls.getExtension(fe.fileName);
				int l = FileCls.fileLength(lFileName);
				if (l <= 0)
					if (ext.equals("ini") || ext.equals("txt")) {
						anUtils.copyRawToFile(fe.fileName, lFileName);
						l = FileCls.fileLength(lFileName);
					} else {
						if (ext.equals("jpg") || ext.equals("png"))
							l = anUtils.getDrawableId(fe.fileName);
						else
							l = anUtils.getRawId(fe.fileName);
						if (l != 0) {
							fe.needDownload = false;
							continue;
						}
					}
				if (!verifyLocalSize && l > 0)
					l = fe.size;
				if (fe.size > 0 && fe.size != l) {
					fe.needDownload = true;
					needDown++;
					totalSize += fe.size;
				} else
					fe.needDownload = false;
			} catch (Exception e) {
				// An exception skips only this entry, leaving its flag unchanged.
				e.printStackTrace();
			}

		log(String.format("download: Count:%d,needDown:%d", fileCount, needDown));
		needDownCount = needDown;
		return totalSize;
	}

	boolean checkFile(int idx) {
		DownloadFile fe = fileList.get(idx);
		int len = FileCls.fileLength(localDir + fe.fileName);
		if (len == fe.size)
			return true;
		log(String.format("Err: checkFile %s:(real)%d!=(config)%d",
				FileCls.getFileName(fe.fileName), len, fe.size));
		return false;
	}

	/**
	 * Scans forward from currentIndex+1 for a flagged entry, returning fileCount if none. Flags
	 * [F,T,F] from -1 give 1; from 1 they give 3.
	 */
	int findNextIndex() {
		int idx = currentIndex;
		while (true) {
			idx++;
			if (idx >= fileCount)
				return fileCount;
			if (fileList.get(idx).needDownload)
				break;
		}
		return idx;
	}

	int maxRetry;

	void downloadNext() {
		currentIndex = findNextIndex();
		if (currentIndex >= fileCount) {
			// Each completed pass counts toward maxRetry; a further pass runs only while
			// retryCount stays below it.
			retryCount++;
			do {
				updatePercent();
				if (retryCount < maxRetry)
					break;
				sendMessage(MSG_FINISHED_ALL, "");
				if (HttpUpdate.this.onAllDone != null)
					HttpUpdate.this.onAllDone.onClick(null);

				return;
			} while (false);
			// Re-measuring the files decides the retry: zero bytes outstanding means everything
			// now matches.
			if (computeDownloadSize() == 0) {
				sendMessage(MSG_FINISHED_ALL, "");
				if (HttpUpdate.this.onAllDone != null)
					HttpUpdate.this.onAllDone.onClick(null);
			} else {
				start();
			}
		} else {
			DownloadFile fe = fileList.get(currentIndex);
			downloadFile(serverUrl + fe.subDir + fe.fileName, localDir
					+ fe.fileName);
		}
	}

	/**
	 * Needs loadFileList and computeDownloadSize first for fileCount and the flags; if nothing is
	 * flagged it returns without any message.
	 */
	public void start() {
		percent = 0;
		currentIndex = -1;
		int idx = findNextIndex();
		currentIndex = idx;
		if (idx >= fileCount)
			return;

		DownloadFile fe = fileList.get(idx);
		downloadFile(serverUrl + fe.subDir + fe.fileName, localDir
				+ fe.fileName);
		startTime = StrCls.currentTimeSecondsLong();
	}

	long startTime;

	/**
	 * Sums the sizes of flagged entries before currentIndex plus a share of the current one. With
	 * totalSize 3000, 1000 done and the current 2000 at 50%, it is 1000 + 20*50 = 2000, giving 66.
	 */
	public int updatePercent() {
		if (totalSize <= 0)
			return 0;
		int downloaded = 0;
		for (int i = 0; i < currentIndex; ++i)
			if (fileList.get(i).needDownload)
				downloaded += fileList.get(i).size;

		if (currentIndex >= 0 && currentIndex < fileList.size())
			downloaded += (fileList.get(currentIndex).size / 100) * downloadProgress;
		downloadedBytes = downloaded;
		int newPercent = (int) (((float) downloaded) / totalSize * 100);

		// 进度只增不减
		if (newPercent > 100)
			percent = 100;
		else if (newPercent > percent)
			percent = newPercent;

		return percent;
	}

}
