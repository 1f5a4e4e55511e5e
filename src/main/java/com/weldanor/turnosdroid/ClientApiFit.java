/*
 * Static helpers over a second AsyncHttpClient whose paths are appended to a different BASE_URL.
 * getWithCookie attaches the persistent cookie store and the X-Requested-With header, adds only
 * vrs, and sends a GET. This client is separate from ClientApi's, so settings made on one do not
 * carry over to the other.
 */
package com.weldanor.turnosdroid;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class ClientApiFit {


    private static final String BASE_URL = "https://addons.reservas.example/api/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void clear(Context ctx){
        PersistentCookieStore myCookie =  new PersistentCookieStore(ctx);
        myCookie.clear();
    }


    /**
     * The caller's map is changed in place to add vrs, and because this is a GET, every entry is
     * sent as a query-string parameter.
     */
    public static void getWithCookie(Context ctx, HashMap<String, String> m, String url, AsyncHttpResponseHandler responseHandler) {
        PersistentCookieStore myCookie = new PersistentCookieStore(ctx);
        client.setCookieStore(myCookie);
        client.addHeader("X-Requested-With", "com.android.browser");
        m.put("vrs", "4.12");
        RequestParams params = new RequestParams(m);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }
}
