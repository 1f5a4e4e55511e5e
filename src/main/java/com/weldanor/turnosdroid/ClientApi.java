/*
 * Static helpers that send requests through one shared AsyncHttpClient, with every path appended
 * to BASE_URL. The getWithCookie variants attach a persistent cookie store, an X-Requested-With
 * header and a user agent. They also add the idioma, e_id, e_chk and vrs form fields and then POST
 * to api3/, or to avisos/ for getWithCookieAd. Because the client is static, any header, cookie
 * store or user agent set by one call stays in effect for every later call, including plain get
 * and post.
 */
package com.weldanor.turnosdroid;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class ClientApi {

    private static final String BASE_URL = "https://app.reservas.example/es/";

    /**
     * A single instance shared by all callers; its configuration is never reset by this class.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // The relative path is joined directly, with no separator added, so it must not start with
        // "/".
        return BASE_URL + relativeUrl;
    }

    /**
     * Despite its name this method sends a POST, to the avisos/ path, carrying the same fixed form
     * fields as getWithCookie.
     */
    public static void getWithCookieAd(Context ctx,String url, AsyncHttpResponseHandler responseHandler) {
        //used for cookie recovery
        PersistentCookieStore myCookie = new PersistentCookieStore(ctx);
        // PersistentCookieStore keeps cookies in the app's preferences, so the session survives
        // process restarts.
        client.setCookieStore(myCookie);
        client.addHeader("X-Requested-With", "com.android.browser");
        client.setUserAgent("Androidapp");

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("idioma",ctx.getResources().getString(R.string.idioma));
        m.put("e_id",ctx.getResources().getString(R.string.empresa_id));
        // e_chk and vrs are fixed literals sent unchanged with every call.
        m.put("e_chk","2131689553");
        m.put("vrs","4.12");
        RequestParams params = new RequestParams(m);

        client.post(getAbsoluteUrl("avisos/"+url), params, responseHandler);
    }
    public static void getWithCookie(Context ctx,String url, AsyncHttpResponseHandler responseHandler) {
        //used for cookie recovery
        PersistentCookieStore myCookie = new PersistentCookieStore(ctx);
        client.setCookieStore(myCookie);
        client.addHeader("X-Requested-With", "com.android.browser");
        client.setUserAgent("Androidapp");

        HashMap<String, String> m = new HashMap<String, String>();
        m.put("idioma",ctx.getResources().getString(R.string.idioma));
        m.put("e_id",ctx.getResources().getString(R.string.empresa_id));
        m.put("e_chk","2131689553");
        m.put("vrs","4.12");

        RequestParams params = new RequestParams(m);
        client.post(getAbsoluteUrl("api3/"+url), params, responseHandler);
    }

    /**
     * Clears the cookies held in persistent storage, which ends the stored session for later
     * requests.
     */
    public static void clear(Context ctx){
        PersistentCookieStore myCookie =  new PersistentCookieStore(ctx);
        myCookie.clear();
    }



    /**
     * The caller's map is changed in place: the four standard keys are written into it, replacing
     * any values the caller had put under those names.
     */
    public static void getWithCookie(Context ctx,HashMap<String, String> m,String url, AsyncHttpResponseHandler responseHandler) {
        //used for cookie recovery
        PersistentCookieStore myCookie = new PersistentCookieStore(ctx);
        client.setCookieStore(myCookie);
        client.addHeader("X-Requested-With", "com.android.browser");
        client.setUserAgent("Androidapp");

        m.put("idioma",ctx.getResources().getString(R.string.idioma));
        m.put("e_id",ctx.getResources().getString(R.string.empresa_id));
        m.put("e_chk","2131689553");
        m.put("vrs","4.12");

        RequestParams params = new RequestParams(m);
        client.post(getAbsoluteUrl("api3/"+url), params, responseHandler);
    }
}
