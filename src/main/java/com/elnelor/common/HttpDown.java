/*
 * Downloads a URL to a file on a background thread and reports the outcome through two click
 * listeners, each called with a null view. startDownload replaces the current task, and
 * getProgress reads that task's byte counters while it runs. After a positive result, small txt or
 * ini files containing an HTTP error page marker are deleted before the listeners are called.
 */
package com.elnelor.common;

import android.view.View;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpDown {
    private DownloadTask task;
    public String url;
    public String savePath;
    public View.OnClickListener onDownloadSuccess = null;
    public View.OnClickListener onDownloadFailed = null;
    /**
     * Percentage from the running task, e.g. 512 of 2048 bytes gives 25; it is 0 before any
     * download or when the length is unknown (getContentLength gives -1), and capped at 100.
     */
    public int getProgress(){
        if(task==null){
            return 0;
        }
        if(task.totalBytes<=0){
            return 0;
        }
         int r = (int)((float)task.downloadedBytes/ task.totalBytes*100);
        if(r>100){
            return  100;
        }
         return r;
    }

    public  void startDownload(String url,String savePath){
        this.url=url;
        this.savePath=savePath;
        task = new DownloadTask(url, savePath);
        // The listeners are later called on this new thread, not the UI thread.
        new Thread(task).start();
    }

    void notifyResult(int state){
        // state is the byte count from download, so any positive value counts as success; both
        // listeners are dereferenced directly and must be set before startDownload.
        if(state>0){
            onDownloadSuccess.onClick(null);
        }else{
            onDownloadFailed.onClick(null);
        }
    }

    class DownloadTask implements Runnable {

        private String url;
        private String savePath;
        public int downloadedBytes=0;
        public int totalBytes=0;

        public DownloadTask(String url,String savePath) {
            this.url=url;
            this.savePath=savePath;
        }

        @Override
        public void run()   {
            try {
                int state = download(this.url,savePath,30);
                if(state>0){
                    String ext=FileCls.getExtension(savePath);
                    if(ext.equals("txt")||ext.equals("ini")) {
                        // state is the number of bytes written, so only files under 4096 bytes are
                        // read and checked for error-page text.
                        if (state < 4096) {
                            String content = FileCls.readText(savePath);
                            int index404 = content.indexOf("404 Not Found");
                            int indexdocerror = content.indexOf("<!DOCTYPE HTML PUBLIC");
                            if (index404 >= 0 || indexdocerror >= 0) {
                                FileCls.deleteFile(savePath);
                            }
                        }
                    }
                }
                notifyResult(state);

            } catch ( Exception e) {
                notifyResult(-1);
                e.printStackTrace();
            }

        }


        /**
         * Returns the total bytes written, or 0 on any exception; an empty body also yields 0 and
         * is reported as failure. The timeout is in seconds, so 30 gives 30000 ms.
         */
        int download(String urlStr, String  fileName, int timeoutSec) {
            try {
                downloadedBytes=0;
                URL url = new URL(urlStr);
                URLConnection conn = url.openConnection();
                totalBytes= conn.getContentLength();
                conn.setConnectTimeout(1000*timeoutSec);
                conn.connect();
                InputStream ips = new BufferedInputStream(url.openStream());
                OutputStream ops = new FileOutputStream(fileName);
                // Copies in 1024-byte chunks, adding each read to downloadedBytes so getProgress
                // can follow along from another thread.
                byte[] buffer = new byte[1024];
                int rec;
                while ((rec = ips.read(buffer)) != -1) {
                    downloadedBytes += rec;
                    ops.write(buffer, 0, rec);
                }
                ops.flush();
                ops.close();
                ips.close();
                return downloadedBytes;
            } catch ( Exception ex) {
                // any failure is reported as zero bytes downloaded
            }
            return 0;
        }
    }
}
