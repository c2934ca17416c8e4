package com.lansavan.ads.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.f;
import okhttp3.j;

import unnamed.q8;

public class CacheInterceptor implements f {
    @Override
    public j intercept(f.a chain) throws IOException {
        j originalResponse = chain.b(chain.c());
        // The request goes out unchanged. Only the response gets a Cache-Control header built from
        // AdManagerBase.CACHE_FRESH_INTERVAL in seconds.
        q8 cacheControl = new q8.a()
                .b(AdManagerBase.CACHE_FRESH_INTERVAL, TimeUnit.SECONDS)
                .a();
        return originalResponse.n().i("Cache-Control", cacheControl.toString()).c();
    }
}
