/*
 * Wraps the WebView CookieManager in one app-wide instance that fills in missing cookies on
 * demand. initialize() must run before getCookie(), because getCookie() syncs through the
 * CookieSyncManager instance that initialize() creates; initialize() also drops expired cookies. A
 * lookup reads the manager first. If nothing is stored, it falls back to a HEAD request and copies
 * that response's Set-Cookie headers into the manager.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;

/**
 * The single "cookie store" instance that manages cookies for the entire
 * application. Cookies missing from the browser's cookie manager are fetched
 * with a HEAD request and stored there.
 */
public class CookieStore {
	
    private static final String LOG_TAG = "Shelves";

    private static final CookieStore sCookieStore = new CookieStore();

    private CookieStore() {
    }

    /**
     * Initializes the cookie store and drops expired cookies.
     */
    public static void initialize(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeExpiredCookie();
    }

    /**
     * Returns the single cookie store object.
     */
    public static CookieStore get() {
        return CookieStore.sCookieStore;
    }

    /**
     * Returns the stored cookie string for url, or on a null or empty value sends a HEAD through
     * HttpManager and, on 200, stores every Set-Cookie value under url, syncs and reads again; any
     * other status or an IOException returns the original null or empty value.
     */
    public String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if (cookie == null || cookie.length() == 0) {
            HttpHead headRequest = new HttpHead(url);
            HttpEntity entity = null;
            try {
                HttpResponse resp = HttpManager.execute(headRequest);
                if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    entity = resp.getEntity();
                    Header[] cookieHeaders = resp.getHeaders("set-cookie");
                    for (Header nextCookie : cookieHeaders) {
                        cookieManager.setCookie(url, nextCookie.getValue());
                    }
                    CookieSyncManager.getInstance().sync();
                    cookie = cookieManager.getCookie(url);
                }
            } catch (IOException e) {

            } finally {
                // Only a 200 response sets entity; consuming it frees the connection, and a
                // failure there is ignored.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return cookie;
    }
}
