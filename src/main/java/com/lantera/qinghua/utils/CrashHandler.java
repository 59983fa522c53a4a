/*
 * Catches uncaught exceptions app-wide through one eagerly created singleton. init records a local
 * directory and the previously installed default handler, then installs this object in its place.
 * On a crash it posts a CrashEvent, formats the stack trace with the crash time and starts an
 * upload through QhHttpInterfaceIml. It then writes the same text to a file if a directory was
 * given, and finally hands the exception to the previous handler or kills the process. Nothing is
 * captured until init has run.
 */
package com.lantera.qinghua.utils;

import android.content.Context;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.event.CrashEvent;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = getClass().getSimpleName();

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private Context mContext;

    private String mLocalPath;

    private String mServerUrl;

    private CrashHandler() {

    }

    public void init(Context context, String localPath, String url) {

        this.mLocalPath = localPath;
        this.mServerUrl = url;

        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Keeps the application context rather than the one passed in, so this singleton does not
        // hold an Activity alive.
        mContext = context.getApplicationContext();
    }

    private static CrashHandler sInstance = new CrashHandler();

    public static CrashHandler getInstance() {

        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        LogUtils.e(TAG,"程序崩溃,走了这里");
        EventBus.getDefault().post(new CrashEvent());


        Date currentTime = new Date();
        long currentTimeStamp = currentTime.getTime();
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        String stacktrace = "出错时间 : " + currentTime + "\n" + result.toString();
        sendToServer(stacktrace);
        CloseUtils.closeQuietly(printWriter);

        // The crash time in milliseconds names the file, so each crash gets its own file unless
        // two fall in the same millisecond.
        final String filename = currentTimeStamp + ".txt";

        if (mLocalPath != null) {

            writeToFile(stacktrace, filename);
        }
        // The previous handler gets the exception only after the report has been sent off and
        // saved. Without a previous handler, the process is killed directly.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
            LogUtils.e(TAG,"程序崩溃,走了这里uncaughtException");
        } else {
            LogUtils.e(TAG,"程序崩溃,走了这里killProcess");
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        QingHuaApplication customApplication = (QingHuaApplication) QingHuaApplication.getInstance();
        customApplication.exitApplication();
    }

    private void writeToFile(String text, String filename) {
        try {

            // Writes into mLocalPath, which must be an existing, writable directory. Any I/O error
            // is printed and ignored so crash handling continues.
            BufferedWriter bos = new BufferedWriter(new FileWriter(mLocalPath + "/" + filename));
            bos.write(text);
            bos.flush();
            CloseUtils.closeQuietly(bos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToServer(String crashReport) {
        LogUtils.e(TAG, "崩溃日志上传服务器");
        QhHttpInterfaceIml.getInstance().systemDebug(mContext, crashReport, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                // On failure, the pending call is cancelled if one exists and the message is
                // logged. On success, the result is only logged.
                if (callBack != null) {
                    if (callBack.mCall != null) {
                        callBack.mCall.cancel();
                    }
                }
                LogUtils.e(TAG, "崩溃日志上传服务器失败:" + msg);
            }

            @Override
            public <T> void onSucess(T t,OkHttpCallBackIml callBack) {
                LogUtils.e(TAG, "崩溃日志上传服务器成功!");
            }
        }));
    }
}
