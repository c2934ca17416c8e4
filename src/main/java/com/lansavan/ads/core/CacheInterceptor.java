/*
 * OkHttp interceptor that replaces the Cache-Control header of each response with max-age set to
 * AdManagerBase.CACHE_FRESH_INTERVAL seconds, so the cache treats the response as fresh for that
 * long whatever the server sent.
 */
package com.lansavan.ads.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(AdManagerBase.CACHE_FRESH_INTERVAL, TimeUnit.SECONDS)
                .build();
        return originalResponse.newBuilder().header("Cache-Control", cacheControl.toString()).build();
    }
}
