/*
 * Builds one OkHttp client and one Retrofit instance, and every API interface is created from
 * them. getInstance creates the object on its first call. The constructor sets the timeouts and
 * adds two interceptors. createService then hands out proxies bound to that client. Each request
 * passes through the form-body interceptor, then the header-and-logging interceptor, then goes to
 * the network, and the response returns through them in reverse. The base URL is read once, when
 * the class is initialised.
 */
package com.fennorex.app.http;

import android.text.TextUtils;

import com.fennorex.app.http.converter.CustomGsonConverterFactory;
import com.fennorex.app.util.LogUtil;
import com.fennorex.app.util.LogUtils;
import com.fennorex.app.util.SaveUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求实例类
 */

public class NetUtil {


    /**
     * 超时：链接时间，读取时间，写入时间
     */
    private final static long CONNECT_TIMEOUT_SECONDS = 90;
    private final static long READ_TIMEOUT_SECONDS = 45;
    private final static long WRITE_TIMEOUT_SECONDS = 45;

    /**
     * 公共域名
     */
    private static final String baseUrl = getBaseUrl();

    /**
     * Set on the first getInstance call and reused after that, so all services share one client,
     * connection pool and set of interceptors.
     */
    private static NetUtil instance;
    private final OkHttpClient client;
    private final Retrofit retrofit;

    public static NetUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (NetUtil.class) {
                if (instance == null) {
                    instance = new NetUtil();
                }
            }
        }
        return instance;
    }

    private NetUtil() {
        // Connecting may take up to 90 s. Each single read or write may stall up to 45 s, so these
        // limits bound idle gaps, not the length of the whole call.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)//**链接时间
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)//**写入时间
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)//**读取时间
                .addInterceptor(chain -> {//**重定义form表单，按已编码的键值重新组装
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    // Only form bodies are rebuilt. JSON and multipart bodies pass on unchanged.
                    if (request.body() instanceof FormBody) {
                        FormBody formBody = (FormBody) request.body();
                        FormBody.Builder bodyBuilder = new FormBody.Builder();
                        // Each field is copied with addEncoded, so names and values that are
                        // already percent-encoded are not encoded a second time.
                        for (int i = 0; i < Objects.requireNonNull(formBody).size(); i++) {
                            bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                        }
                        // The rebuilt body is set with post(), so the forwarded request goes out
                        // as POST.
                        builder.post(bodyBuilder.build());
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(chain -> {
                    //**重写请求头
                    Request request = chain.request();
                    // The URL text is kept because the timing log line below prints it.
                    String url = request.url().toString();
                    if (!TextUtils.isEmpty(url)) {
                        // If building the header throws, the stack trace is printed and the
                        // request proceeds without a token.
                        try {
                            Request.Builder builder = request.newBuilder();
                            // The token is sent as SaveUtil.getToken() gives it, "Bearer " and
                            // all. If no token is saved, the request goes out without an
                            // Authorization header.
                            String token = SaveUtil.getToken();
                            if (!TextUtils.isEmpty(token)) {
                                builder.addHeader("Authorization", token);
                            }
                            request = builder.build();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The start time is taken here, so the logged duration covers the network
                    // round trip of this request.
                    long s = System.currentTimeMillis();
                    Response proceed = chain.proceed(request);

                    ResponseBody body = proceed.body();
                    if (body != null) {
                        // string() reads the whole body into memory and consumes it. The response
                        // is therefore rebuilt with the same text below, or the converter would
                        // find nothing left to parse.
                        String content = body.string();
                        LogUtil.i("Test","content = " + content);
                        LogUtils.json("Test","响应时间 = " + (System.currentTimeMillis() - s) + "   " + url,content);
                        //重新赋值
                        proceed = proceed.newBuilder()
                                .body(ResponseBody.create(body.contentType(), content))
                                .build();
                    }

                    // A response without a body is returned as received.
                    return proceed;
                })
                .build();

        //** 初始化对象添加域名，json解析
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     * 获取实例对象
     */
    public <T> T createService(Class<T> clazz) {
        // Each call builds a new proxy, but every proxy shares this client, converter and RxJava
        // adapter.
        return retrofit.create(clazz);
    }


    /**
     * Called only once, to set the static baseUrl, so changing the system property later has no
     * effect on a client that already exists.
     */
    private static String getBaseUrl() {

        // The trailing "/" is required so the relative paths in ApiName append to this URL rather
        // than replace its last segment. The system property "fennorex.base_url" points it at
        // another server, such as the stand-in in stubs/.
        return System.getProperty("fennorex.base_url", "https://api.parking-lock.example/");
    }

}
