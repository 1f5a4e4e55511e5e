/*
 * Loads and shows the user's notifications. onCreateView reads stored credentials from the "def"
 * shared preferences and posts them to a notification endpoint. It then fills a list of string
 * maps that ListViewAdapterMsg renders. When no "fit" value is stored, it hands off to
 * MainActivity fragment 2 and returns no view.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weldanor.turnosdroid.Adapter.ListViewAdapterMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class msgFragment extends Fragment {

    ListView lista;
    /**
     * Each map holds title, body, date and read; the empty-inbox placeholder holds only body.
     */
    public ArrayList<HashMap<String, String>> listamsg;
    Context ctx;
    MaterialDialog whait;
    private SharedPreferences sharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_msg, container, false);
        ctx = getActivity();
        final DrawerLayout drawer = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
        TextView titulo = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titulo.setText(R.string.notificaciones_title);


        lista = (ListView) view.findViewById(R.id.lista_msg);
        listamsg = new ArrayList<HashMap<String, String>>();
        // The progress dialog is hidden after every response, after an error and on the early return.
        whait = new MaterialDialog.Builder(ctx).title("").content(getResources().getString(R.string.unmomento)).progress(true, 0).show();

        JSONObject data = new JSONObject();

        // preferencias
        sharedPref = ctx.getSharedPreferences("def", Context.MODE_PRIVATE);

        final MainActivity caller = (MainActivity)getActivity();

        try {
            // Missing preferences are sent as empty strings, not left out of the request.
            data.put("token", sharedPref.getString("fit", ""));
            data.put("tokenu", sharedPref.getString("fitu", ""));
            data.put("username", sharedPref.getString("username", ""));
            data.put("uid", sharedPref.getString("idu", ""));
            data.put("eid", getResources().getString(R.string.empresa_id));

            // An empty "fit" means the request is never sent: the fragment switches to fragment 2
            // and returns null, so no layout is shown for this fragment.
            if(caller != null && sharedPref.getString("fit", "").isEmpty()){
                caller.setFragment(2, "", "");
                whait.hide();
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Crear la solicitud
        RequestQueue queue = Volley.newRequestQueue(ctx);


        String url = "https://notifications.example/inbox";



        queue.add(new CustomRequest(Request.Method.POST,url,ctx,data,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("logger",response.toString());
                try {
                    // The messages come as an object keyed by arbitrary names, not as an array, so
                    // they are listed in the key order the parsed JSONObject returns.
                    JSONObject lines = response.getJSONObject("lines");
                    Iterator<String> keys = lines.keys();
                    while(keys.hasNext()) {
                        String k = keys.next();

                        JSONObject message = lines.getJSONObject(k);

                        HashMap<String, String> item = new HashMap<String, String>();
                        // Each message must have all four keys. A missing key jumps to the catch
                        // block, which shows the noti_msg dialog and attaches no adapter, so
                        // messages read before it are not shown.
                        item.put( "title", message.getString("title") );
                        item.put( "body", message.getString("body") );
                        item.put( "date", message.getString("date") );
                        item.put( "read", message.getString("read") );
                        listamsg.add( item );
                    }

                    // When the inbox is empty, a single placeholder row is added, so the list
                    // shows a message instead of staying blank.
                    if(listamsg.isEmpty()){
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put( "body", "No hay notificaciones."  );
                        listamsg.add( item );
                    }
                    ListViewAdapterMsg adapter = new ListViewAdapterMsg(getActivity(), listamsg);
                    lista.setAdapter(adapter);
                    whait.hide();
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());

                    new MaterialDialog.Builder(ctx).title("Info").content(R.string.noti_msg).show();
                    whait.hide();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                new MaterialDialog.Builder(ctx).title("Info").content(ctx.getResources().getString(R.string.sinconexion)).show();
                whait.hide();
            }
        }));


        return view;
    }
}
