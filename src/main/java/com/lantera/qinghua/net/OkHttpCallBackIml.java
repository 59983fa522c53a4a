/*
 * Turns each OkHttp response into one success or failure call on a QHCallBack, always delivered on
 * the Android main thread through a Handler. The constructors fix how a body is decoded: raw bytes
 * when the target class name ends in "InputStream", the raw string when no class is given, or a
 * Gson object of the given class. Every JSON body is first parsed as ErrorInfo, and its code
 * decides success (0) or failure. Failures other than transport errors are also passed to
 * commitError, which in debug builds posts a report with device details through a separate
 * fire-and-forget callback.
 */
package com.lantera.qinghua.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.TokenUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpCallBackIml implements Callback {

    /**
     * Both methods are invoked on the main thread; onSucess receives a byte[], a String or an
     * instance of the target class, depending on which constructor built the caller.
     */
    public interface QHCallBack {
        public OkHttpCallBackIml callBackIml = null;

        <T> void onSucess(T o, OkHttpCallBackIml call);

        void onFailue(String error, OkHttpCallBackIml call);
    }
    /**
     * Searched for in the raw body of a failed response; when present the failure is reported with
     * code -3 and this text is appended to the message, e.g. msg "bad" becomes
     * "bad/invalid_request_error".
     */
    public static final String WECHAT_REQUEST_ERROR = "invalid_request_error";

    private Gson mGson;
    /**
     * Null means the listener gets the raw JSON string; a simple name ending in "InputStream"
     * means it gets the body bytes.
     */
    private Class clazz;
    private QHCallBack mCallBack;
    private Handler mHandler;
    /**
     * Set from OkHttp's thread before any result is posted, so the listener, which receives this
     * object, can read the Call that produced the result.
     */
    public Call mCall;

    private DeviceInfo mDeviceInfo;
    /**
     * Target of the debug error reports; it only logs and closes the response and never calls
     * commitError, so a failed report does not trigger another report.
     */
    private Callback mErrorOkHttpCallBackIml = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.e(getClass().getSimpleName(), "Debug接口请求失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LogUtils.e(getClass().getSimpleName(), "Debug接口响应:" + response.isSuccessful());
            response.close();
        }
    };

    /**
     * The Handler is bound to the main looper so that results computed on OkHttp's worker thread
     * reach the listener on the UI thread.
     */
    public<T> OkHttpCallBackIml(QHCallBack callBack, Class<T> clazz) {
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceInfo = new DeviceInfo(CustomApplication.getInstance());
        mGson = new Gson();
        mCallBack = callBack;
        this.clazz = clazz;
    }

    /**
     * Leaves clazz null, so a successful response is handed to the listener as the unparsed JSON
     * string.
     */
    public OkHttpCallBackIml(QHCallBack callBack) {
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceInfo = new DeviceInfo(CustomApplication.getInstance());
        mGson = new Gson();
        mCallBack = callBack;
        mCallBack = callBack;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mCall = call;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFailue(e.getMessage(), OkHttpCallBackIml.this);
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        try {
            int code = response.code();
            mCall = call;
            ResponseBody body = response.body();
            if (body != null) {
                // Decided by the class's simple name alone, so any type whose name ends in
                // "InputStream" takes this branch and receives a byte[], not a stream.
                if (clazz != null && clazz.getSimpleName().endsWith("InputStream")) {
                    // The body is read here on the worker thread, before posting, because reading
                    // is blocking I/O; only the finished array is captured by the Runnable.
                    final byte[] bytes = body.bytes();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onSucess(bytes, OkHttpCallBackIml.this);
                        }
                    });
                } else {
                    // string() reads and consumes the whole body, so the result is kept in this
                    // local for both the ErrorInfo parse and the later target-class parse.
                    final String result = body.string();
                    LogUtils.e(OkHttpCallBackIml.class.getSimpleName(), "接口请求结果string =" + result + ",code=" + code + ",response=" + response);
                    if (result != null && !"".equals(result)) {
                        // Only code and msg are used from this parse; code 0 means success and any
                        // other value means a server-side error.
                        final ErrorInfo errorInfo = mGson.fromJson(result, ErrorInfo.class);
                        if (clazz == null) {
                            LogUtils.e(OkHttpCallBackIml.class.getSimpleName(), "string ===");
                            if (errorInfo.code == 0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallBack.onSucess(result, OkHttpCallBackIml.this);
                                    }
                                });
                            } else {
                                // With no target class the server's own code is reported; with a
                                // target class the report uses -3 or -4 instead.
                                commitError(errorInfo.code, errorInfo.msg + "_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallBack.onFailue(errorInfo.msg, OkHttpCallBackIml.this);
                                    }
                                });
                            }
                        } else {
                            if (errorInfo.code == 0) {
                                // This second parse runs here, inside this method's try block,
                                // before the result is handed to the main thread.
                                final Object data = mGson.fromJson(result, clazz);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCallBack.onSucess(data, OkHttpCallBackIml.this);
                                    }
                                });
                            } else {
                                // Example: a body with code 5 containing "invalid_request_error"
                                // is reported as -3; the same body without that text is reported
                                // as -4.
                                if (result.contains(WECHAT_REQUEST_ERROR)) {
                                    commitError(-3, errorInfo.msg + "/" + WECHAT_REQUEST_ERROR + "_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
                                } else {
                                    commitError(-4, errorInfo.msg + "_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The marker check is repeated so the listener's message
                                        // carries the same suffix as the report.
                                        if (result.contains(WECHAT_REQUEST_ERROR)) {
                                            mCallBack.onFailue(errorInfo.msg + "/" + WECHAT_REQUEST_ERROR, OkHttpCallBackIml.this);
                                        } else {
                                            mCallBack.onFailue(errorInfo.msg, OkHttpCallBackIml.this);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // An empty string is reported with the same code -2 as a missing body, but
                        // the listener's text says "result" rather than "body".
                        commitError(-2, "data(body) is null_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onFailue("data(result) is null", OkHttpCallBackIml.this);
                            }
                        });
                    }
                }
            } else {
                commitError(-2, "data(body) is null_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onFailue("data(body) is null", OkHttpCallBackIml.this);
                    }
                });
            }
        } catch (final IOException e) {
            // Routes read errors through the same path as transport failures, which posts the
            // failure and sends no report.
            onFailure(call, e);
        } catch (final JsonParseException e) {
            commitError(-1, "json parse exception==_" + (response == null ? "" : response.request() == null ? "" : response.request().url() == null ? "" : response.request().url().toString()));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFailue("json parse exception==" + e.getMessage(), OkHttpCallBackIml.this);
                }
            });
        }
    }

    /**
     * The report text is code, msg and devicesInfo joined by "_", e.g. -2, "data(body) is
     * null_<url>" and "<info>_<imei>" give "-2_data(body) is null_<url>_<info>_<imei>".
     */
    private void commitErrorToServer(int code, String msg, String devicesInfo, Callback callback) {
        // Outside debug mode nothing is sent and the callback is never invoked.
        if (LogUtils.isDebug()) {//debug模式
            LogUtils.e(getClass().getSimpleName(), "开始请求Debug接口");
            String content = code + "_" + msg + "_" + devicesInfo;
            RequestBody requestBody = new FormBody.Builder()
                    .add("id", "administrator")
                    .add("token", TokenUtils.getToken(true))
                    .add("type", "ANDROID")
                    .add("content", content)
                    .build();
            Request request = new Request.Builder().url("http://test.example/qh/api/1.4/qh.php/system/debug?").post(requestBody).build();
            // Enqueued asynchronously, so reporting never blocks the thread handling the original
            // response.
            HttpClient.getInstance().newCall(request).enqueue(callback);
        }
    }

    /**
     * Adds the device summary and IMEI of the application context, joined by "_", to every report.
     */
    private void commitError(int code, String msg) {
        commitErrorToServer(code, msg, mDeviceInfo.getInfoStr() + "_" + mDeviceInfo.getIMEI(CustomApplication.getInstance()), mErrorOkHttpCallBackIml);
    }
}
