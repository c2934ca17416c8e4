package com.lansavan.ads.core;

import com.lansavan.ads.core.util.Utils;

import java.io.IOException;

import okhttp3.f;
import okhttp3.i;
import okhttp3.j;

import unnamed.q8;

public class ForceCacheInterceptor implements f {

    @Override
    public j intercept(f.a chain) throws IOException {
        i.a builder = chain.c().h();
        //if there is no internet, force get from cache
        if (!Utils.isNetworkAvailable(AdManagerBase.getContext())) {
            builder.c(q8.o);
        }
        // When a network is available, the request is forwarded unchanged.
        return chain.b(builder.b());
    }
}
