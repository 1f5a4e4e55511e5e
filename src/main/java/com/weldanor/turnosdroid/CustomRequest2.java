/*
 * JSON request that saves the raw Set-Cookie response header under the "Cookie" key of a
 * SharedPreferences object passed in through setCTX. setCTX must be called before the response is
 * parsed, because parseNetworkResponse writes through SP. Outgoing headers are taken from the
 * instance's own headers map.
 */
package com.weldanor.turnosdroid;

import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomRequest2 extends JsonObjectRequest {

    private Map<String, String> headers = new HashMap<String, String>();
    private String cookie = "";
    private SharedPreferences SP;
    public CustomRequest2(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener,errorListener);
    }


    public void setCTX(SharedPreferences sp) {
        this.SP = sp;
        this.cookie = "COOKIE_PLACEHOLDER";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
        Map<String, String> responseHeaders = response.headers;
        // Volley's headers map holds one value per name, so only one Set-Cookie value is seen
        // here. If the header is absent the value is null, and putString with null removes the
        // key.
        String rawCookies = responseHeaders.get("Set-Cookie");
        SP.edit().putString("Cookie",rawCookies).commit();
        return super.parseNetworkResponse(response);

    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        System.out.println("*************"+headers);
        // Returns the instance map as it stands, rather than the headers from super.
        return headers;
    }
}
