package com.neusoft.commpay.sdklib.base.net;

import android.content.Context;

import com.neusoft.commpay.sdklib.base.global.configure.Configuration;
import com.neusoft.si.base.core.utils.JsonUtil;

import java.io.IOException;
import java.net.HttpCookie;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit service of one server key: its base URL is the SDK's setting (see
 * CommSiPaySdkInitalizer), replies are read with Jackson, and the cookie set here goes with every
 * request.
 */
public class ISRestAdapter<T> {

    private final Context context;
    private final String serverKey;
    private final Class<T> service;
    private HttpCookie cookie;

    public ISRestAdapter(Context context, String serverKey, Class<T> service) {
        this.context = context;
        this.serverKey = serverKey;
        this.service = service;
    }

    public ISRestAdapter<T> setCookie(HttpCookie cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * @return the service, or null when the server key has no base URL
     */
    public T create() {
        String baseUrl = Configuration.getInstance().getBaseUrl(serverKey);
        if (baseUrl == null) {
            return null;
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (cookie != null) {
            final String cookieHeader = cookie.getName() + "=" + cookie.getValue();
            client.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder().header("Cookie", cookieHeader).build());
                }
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client.build())
                .addConverterFactory(JacksonConverterFactory.create(JsonUtil.om))
                .build()
                .create(service);
    }
}
