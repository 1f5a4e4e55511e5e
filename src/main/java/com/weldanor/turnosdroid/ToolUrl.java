/*
 * Picks the server base address. If a location key is stored under "lsede" and the JSON map stored
 * under "arraysedes" contains that key, the mapped value becomes the host name of an https address
 * ending in "/". Otherwise the url string resource is returned.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ToolUrl {
    public String geturl(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("def", Context.MODE_PRIVATE);
        String sede = pref.getString("lsede","");
        String arra = pref.getString("arraysedes","");

        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        Gson gson = new Gson();
        HashMap <String,String> arraysesrd = gson.fromJson(arra, type);

        String url = ctx.getResources().getString(R.string.url);
        if (!sede.isEmpty()&&arraysesrd.size()>0&&arraysesrd.containsKey(sede)) {
            url = arraysesrd.get(sede);
            url = "https://"+url+".weldanor.com/";
        }
        return url;
    }


}
