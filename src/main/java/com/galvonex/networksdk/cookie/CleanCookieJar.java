package com.galvonex.networksdk.cookie;

import com.galvonex.networksdk.cookie.store.MemoryCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar of the clean client: what a server sets is sent back to it.
 */
public class CleanCookieJar implements CookieJar {

    private final MemoryCookieStore mStore;

    public CleanCookieJar(MemoryCookieStore store) {
        mStore = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mStore.add(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return mStore.get(url);
    }
}
