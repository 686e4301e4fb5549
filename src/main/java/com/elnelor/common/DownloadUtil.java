/*
 * Fetches a URL asynchronously with OkHttp and streams the response body into a file in savePath,
 * named after the text after the URL's last '/'. Progress, success and failure are reported
 * through OnDownloadListener from OkHttp's callback thread, not the caller's thread.
 */
package com.elnelor.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private final OkHttpClient client = new OkHttpClient();
    public String url;
    public String savePath;
    public String fileName;

    public void download(final String url, final String savePath, final OnDownloadListener listener) {
        // These fields record the latest call's arguments; the callback does not read them.
        this.url = url;
        this.savePath = savePath;
        this.fileName = getNameFromUrl(url);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error reply (e.g. 404) is a failed download; its page is not saved as the file.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // 储存下载文件的目录: built from the savePath and url arguments, not the fields,
                    // so a later download() call on this object does not change this file's folder
                    // or name.
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Each chunk of up to 2048 bytes is written and then reported, so
                    // onDownloading fires once per read.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is a percentage of contentLength: 1024 of 4096 bytes gives 1024
                        // / 4096 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    // Both streams are closed after success or failure; errors while closing are
                    // ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    // 在外存中创建一个目录
    private String createExternalDir(String dirName) throws IOException {
        File fileDir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!fileDir.mkdirs()) fileDir.createNewFile();
        return fileDir.getAbsolutePath();
    }

    private String getNameFromUrl(String url) {
        // Returns the text after the last '/': "files/app/update.apk" gives "update.apk", and text
        // without '/' comes back whole.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * onDownloadFailed is called for network errors, unsuccessful status codes and I/O errors
     * while saving; onDownloadSuccess only after the whole body is written and flushed.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
