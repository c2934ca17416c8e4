/*
 * OkHttp interceptor that marks the request FORCE_CACHE when no network is available, so it is
 * answered only from the cache; with a network, the request passes through unchanged.
 */
package com.lansavan.ads.core;

import com.lansavan.ads.core.util.Utils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ForceCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        //if there is no internet, force get from cache
        if (!Utils.isNetworkAvailable(AdManagerBase.getContext())) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        return chain.proceed(builder.build());
    }
}
