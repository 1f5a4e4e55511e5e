/*
 * Volley JSON request that carries a session across calls by using the default SharedPreferences.
 * parseNetworkResponse checks every response header for a value that starts with app1, app2 or the
 * SESSION_COOKIE name, and saves the cookie value under that name. getHeaders rebuilds a Cookie
 * header from the stored values on each outgoing request. The constructor needs a Context to reach
 * the preferences.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomRequest extends JsonObjectRequest {


    private Map<String, String> headers = new HashMap<String, String>();
    private static final String SESSION_COOKIE = "CAKEPHP";
    private static final String SESSION_app1 = "app1";
    private static final String SESSION_app2 = "app2";
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "set-cookie";
    private String cookie = "";
    private SharedPreferences SP;
    private SharedPreferences pref = null;

    public CustomRequest(int method, String url,Context ctx, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener,errorListener);
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // store the session cookies found in the response headers
        for (int i = 0; i < response.allHeaders.size(); i++) {
            if(response.allHeaders.get(i).getValue().startsWith(SESSION_app1)){
                checkSessionCookiecake(SESSION_app1, response.allHeaders.get(i));
            }
            if(response.allHeaders.get(i).getValue().startsWith(SESSION_app2)){
                checkSessionCookiecake(SESSION_app2, response.allHeaders.get(i));
            }

            if(response.allHeaders.get(i).getValue().startsWith(SESSION_COOKIE)){
                checkSessionCookiecake(response.allHeaders.get(i));
            }


        }
        // Cookies are saved before the body is parsed, so they are kept even when the JSON body
        // turns out to be invalid.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's default headers are an empty map that cannot be modified, so a new HashMap is
        // needed before the cookie can be added.
        if (headers == null
                    || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    /**
     * Saves the value of the given cookie header under the given name,
     * or removes it if the server marked it as deleted.
     */
    public final void checkSessionCookiecake(String name, Header cook) {
        // Takes the text between the first "=" and the next ";", so "app1=abc; path=/" yields
        // "abc". A value containing a second "=" is cut there, and a value with no "=" throws an
        // ArrayIndexOutOfBoundsException.
        cookie = cook.getValue().split("=")[1].split(";")[0];
        SharedPreferences.Editor editor = pref.edit();
        // A value starting with "deleted" means the server cleared the cookie, so the stored entry
        // is removed instead of saved.
        if(cookie.startsWith("deleted")){
            editor.remove(name);
        }else {
            editor.putString(name, cookie);
        }
        // commit writes to disk synchronously, so the next request built right after this can
        // already read the new value.
        editor.commit();
    }

    public final void checkSessionCookiecake(Header cook) {
        checkSessionCookiecake(SESSION_COOKIE, cook);
    }


    public final void addSessionCookie(Map<String, String> headers) {
        String cake = pref.getString(SESSION_COOKIE, "");
        // Nothing is added unless a SESSION_COOKIE value is stored, and app1 and app2 are only
        // ever sent together with it.
        if (cake.length() > 0 ) {
            StringBuilder builder = new StringBuilder();

            String app1 = pref.getString(SESSION_app1, "");
            // For example, with app1 "x" stored, app2 absent and the session value "y", the header
            // becomes "app1=x; " followed by the SESSION_COOKIE name and "=y".
            if (app1.length()>0 && !app1.startsWith("deleted")){
                builder.append(SESSION_app1);
                builder.append("=");
                builder.append(app1);
                builder.append("; ");
            }
            String app2 = pref.getString(SESSION_app2, "");
            if (app2.length()>0 && !app2.startsWith("deleted")){
                builder.append(SESSION_app2);
                builder.append("=");
                builder.append(app2);
                builder.append("; ");
            }



            builder.append(SESSION_COOKIE);
            builder.append("=");
            builder.append(cake);
            // Any Cookie value already present is kept by appending it after the session cookies.
            if (headers.containsKey(COOKIE_KEY)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_KEY));
            }
            headers.put(COOKIE_KEY, builder.toString());
        }
    }


}
