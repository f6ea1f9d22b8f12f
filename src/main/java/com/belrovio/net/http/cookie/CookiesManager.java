/*
 * CookieJar that keeps cookies in a list and mirrors each one into SharedPreferences, keyed by
 * domain, path and name. The constructor rebuilds the list from the stored entries.
 * saveFromResponse replaces cookies with the same name, domain and path in both places, and
 * loadForRequest returns only unexpired cookies that match the URL.
 */
package com.belrovio.net.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * cookie 管理：内存中保存，并持久化到 SharedPreferences
 */
public class CookiesManager implements CookieJar {
    private final SharedPreferences sp;
    /**
     * Expired cookies stay in this list and in preferences; they are only filtered out when
     * loading.
     */
    private final List<Cookie> cookies = new ArrayList<>();

    public CookiesManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp_cookies", Context.MODE_PRIVATE);
        for (Object v : sp.getAll().values()) {
            // Each stored value is the request URL, a newline, then the cookie's string form;
            // values without a newline are skipped.
            String[] urlAndCookie = String.valueOf(v).split("\n", 2);
            Cookie c = urlAndCookie.length < 2 ? null : Cookie.parse(HttpUrl.get(urlAndCookie[0]), urlAndCookie[1]);
            if (c != null) {
                cookies.add(c);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = sp.edit();
        for (Cookie c : list) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // A cookie counts as the same when name, domain and path all match; a duplicate
                // inside one response list is replaced by the later one.
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    it.remove();
                    // The old key equals key(c), so the putString below leaves the new value
                    // stored under it.
                    editor.remove(key(old));
                }
            }
            cookies.add(c);
            editor.putString(key(c), url + "\n" + c);
        }
        // apply writes asynchronously, while the in-memory list is already updated.
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies) {
            // Example: a cookie for the same host and path whose expiresAt is in the past is never
            // sent.
            if (c.expiresAt() > now && c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Concatenated without separators, so two different cookies whose joined parts give the same
     * text share one key.
     */
    private static String key(Cookie c) {
        return c.domain() + c.path() + c.name();
    }
}
