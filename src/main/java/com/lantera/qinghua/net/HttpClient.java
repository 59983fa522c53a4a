package com.lantera.qinghua.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局唯一的 OkHttpClient
 * 设置了 JVM 属性 qinghua.server(如 http://127.0.0.1:8123)时,每个请求都改发到该地址的
 * scheme、host 和 port,路径与参数不变
 */
public class HttpClient {
    public static final String SERVER_PROPERTY = "qinghua.server";
    /**
     * The field is volatile, so a thread that sees it non-null also sees the fully built client.
     */
    private static volatile OkHttpClient mInstance;

    public static OkHttpClient getInstance() {
        if (mInstance == null) {
            synchronized (HttpClient.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String server = System.getProperty(SERVER_PROPERTY);
                            // An empty or unparsable value leaves the request as it is, because
                            // HttpUrl.parse returns null for it.
                            HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
                            if (target != null) {
                                HttpUrl url = request.url().newBuilder().scheme(target.scheme())
                                        .host(target.host()).port(target.port()).build();
                                request = request.newBuilder().url(url).build();
                            }
                            return chain.proceed(request);
                        }
                    }).build();
                }
            }
        }
        return mInstance;
    }
}
