/*
 * Builds one shared Retrofit instance on first use and creates service implementations from it.
 * Its OkHttp client applies ten-second connect and write timeouts, logging, and a header
 * interceptor that stamps every request with the saved token, device details and distribution
 * channel; responses are parsed by Gson and adapted to RxJava 2 types.
 */
package com.bririlor.core.net.handler;

import android.text.TextUtils;

import com.mcxiaoke.packer.helper.PackerNg;
import com.bririlor.core.base.BaseApplication;
import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.net.entity.Url;
import com.bririlor.core.utils.AndroidUtil;
import com.bririlor.core.utils.SPUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    /**
     * Static, yet only set by the private constructor, so they are null until getInstance first
     * runs.
     */
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * The holder class is initialized on first getInstance, so the client is built lazily and
     * exactly once.
     */
    private static class SingletonHolder {
        private static Api INSTANCE = new Api();
    }

    public static Api getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Api() {
        Https.SSLParams sslSocketFactory = Https.getSslSocketFactory();
        // Interceptors run in the order added, so logging sees each request before these headers
        // are set.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory.sSLSocketFactory, sslSocketFactory.trustManager)
                .addInterceptor(new HttpLoggingInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .build();

        // A petbook.baseUrl system property overrides the production address and, like any
        // Retrofit base URL, must end with a slash.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("petbook.baseUrl", Url.BASE_PRO))
                .build();
    }

    public <T> T create(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

    private static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Read on every request, so a new or cleared login applies without rebuilding the
            // client; with none saved the header is just "Bearer ".
            LoginEntity loginData = SPUtil.getObject("KEY_TOKEN", LoginEntity.class);
            String token = "";
            if (loginData != null) {
                token = loginData.getToken();
            }
            String channelId = PackerNg.getChannel(BaseApplication.Companion.getINSTANCE());
            // isEmpty also treats null as empty, so a missing channel falls back to "petbook".
            if (TextUtils.isEmpty(channelId)) {
                channelId = "petbook";
            }
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + token)
                    .header("clientType", "android")
                    .header("appVersion", AndroidUtil.getAppVersionName())
                    .header("deviceId", AndroidUtil.getDeviceId())
                    .header("deviceName", AndroidUtil.getDeviceName())
                    .header("appMarket", channelId)
                    .header("osVersion", AndroidUtil.getOsVersion());
            return chain.proceed(builder.build());
        }
    }
}
