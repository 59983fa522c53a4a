/*
 * Downloads a file over HTTP into a directory under external storage and reports progress to a
 * listener. get() lazily makes one shared instance, so every download uses the same OkHttpClient.
 * download() enqueues an asynchronous GET. The response callback resolves the directory with
 * isExistDir, names the file with getNameFromUrl and streams the body to disk. Listener calls made
 * after enqueue run on OkHttp's callback thread, not on the caller's thread.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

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
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private Context context;

    private final String TAG = DownloadUtil.class.getSimpleName();

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url                 下载连接
     * @param saveDir             储存下载文件的SDCard目录
     * @param listener            下载监听
     */
    public void download(final Context context,final String url, final String saveDir, final OnDownloadListener listener) {
        // An empty or null URL is reported as a failure at once, on the caller's thread. The
        // listener must be non-null because every outcome goes through it.
        LogUtils.e(TAG,"文件地址:"+url+",保存地址:"+saveDir);
        if(TextUtils.isEmpty(url)){
            listener.onDownloadFailed();
            return;
        }
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read on this path, so the response is closed here before the
                // failure is reported.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = isExistDir(context,saveDir);
                try {
                    is = response.body().byteStream();
                    // contentLength() is -1 when the length is unknown, so progress is reported
                    // only for a positive total.
                    long total = response.body().contentLength();
                    String nameFromUrl = getNameFromUrl(url);
                    File file = new File(savePath, nameFromUrl);
                    LogUtils.e(TAG,"文件名:"+nameFromUrl+",文件目录"+saveDir+",路径:"+savePath+",最终路径:"+file.getAbsolutePath());
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Truncated percentage: 512 of 2048 bytes gives 0.25 * 100 = 25, and
                            // the final chunk of a known total gives exactly 100.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDownloadFailed();
                } finally {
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

    /**
     * Resolves saveDir against the external storage root and creates any missing directories, so
     * "apk" becomes <root>/apk. If creation fails, opening the output file throws and the download
     * reports failure.
     */
    private String isExistDir(Context context,String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        LogUtils.e(TAG,"downloadFile路径:"+downloadFile.getAbsolutePath());
        return downloadFile.getAbsolutePath();
    }

    @NonNull
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
