/*
 * Loads the list of agendas with a POST to the "apiapp/agendas" endpoint, sorts them by their
 * orden string and shows them in a ListView that has a footer attached. A true "s" flag in the
 * response reveals the changesede button, which opens a context menu filled from "apiapp/sedes".
 * Picking a menu entry stores its order as "lsede" in the "def" preferences and asks MainActivity
 * for fragment 0. A reply with "ok" false switches to fragment 2, and tapping an agenda asks for
 * fragment 1 with the agenda's ids and detalle. The callbacks share the listaagendas list, the b1
 * button and the ctx field set in onCreateView.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.weldanor.turnosdroid.Adapter.ListViewAdapterAgendas;
import com.weldanor.turnosdroid.Model.Agendas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call builds its own RequestQueue, and all results come back through Volley
 * listeners that touch the fragment's views.
 */
public class MainFragment extends Fragment {

    ListView lista;
    MaterialDialog whait;
    private Button b1;
    Button btn;
    Button btn2;
    /**
     * Filled only by the agendas response callback, then sorted and handed to the adapter as the
     * same list instance.
     */
    ArrayList<Agendas> listaagendas = null;
    String issede="0";
    String avisosrc = "";
    Context ctx;
    String idu="0";
    String fit="0";
    String fit2="0";
    String avisoid = "";
    String avisolink = "";
    SharedPreferences sharedPref = null;
    private String time;
    private boolean loadavisos = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept in a field because the Volley callbacks and the context menu code run later and
        // need a Context.
        ctx = getActivity();

        Log.d("Firebase", "token "+ FirebaseInstanceId.getInstance().getToken());

//header
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        DrawerLayout drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);

        // The title view belongs to the activity's layout, so the hosting activity must contain
        // R.id.toolbar_title or this call fails.
        final TextView toolbaTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbaTitle.setText(getResources().getString(R.string.selagenda));
//end header

//footer del listview
        lista = (ListView) view.findViewById(R.id.lista_agendas);
        LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = layoutInflater.inflate(R.layout.foot_sede, null, false);
        // The footer is added here, before the adapter is set in the response callback, because
        // older ListView versions reject addFooterView after setAdapter.
        lista.addFooterView(footer);

        b1 = (Button) view.findViewById(R.id.changesede);
        b1.setOnClickListener(new View.OnClickListener() {
            // Registering on each click and then calling openContextMenu shows the menu at once,
            // which routes to onCreateContextMenu below.
            public void onClick(View v) {
                // registro el contextmenu
                registerForContextMenu(v);
                // simulamos un long click en la vista
                getActivity().openContextMenu(v);
            }
        });
//fin footer

        listaagendas = new ArrayList<Agendas>();
        sharedPref=ctx.getSharedPreferences("def", Context.MODE_PRIVATE);
        // Stays hidden until a response arrives with "s" true, so the sede menu is only offered
        // when the server allows it.
        b1.setVisibility(View.INVISIBLE);

        sharedPref.getString("lsede", "");
        // A missing key gives "" here, so the "0" initializers of these fields are overwritten in
        // every case.
        idu = sharedPref.getString("idu", "");
        fit = sharedPref.getString("fit", "");
        fit2 = sharedPref.getString("fit2", "");
        time = sharedPref.getString("time", "");
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(ctx);
        // The base address comes from ToolUrl, while the sedes request below builds its address
        // from R.string.url.
        String url = new ToolUrl().geturl(ctx)+"apiapp/agendas";
        Log.d("loggerurl", url);
        JSONObject post = new JSONObject();

        // Posts an empty JSON object; the result reaches either the listener or the error
        // listener, never both.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx, post,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("logger", response.toString());
                        System.out.println(response);
                        try {
                            if(response.getBoolean("ok")) {
                                Log.d("logger lista agendas", response.toString());
                                // A missing "s" or "a" key throws JSONException, which the catch
                                // below swallows, leaving the list with whatever was added so far.
                                Boolean actcount = response.getBoolean("s");
                                JSONObject jsonAgendas = response.getJSONObject("a");

                                if(actcount){
                                    b1.setVisibility(View.VISIBLE);
                                }

                                // The key names of the "a" object are not used for ordering,
                                // because the whole list is sorted after the loop.
                                Iterator<String> iter = jsonAgendas.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    JSONObject jsonAgenda = response.getJSONObject("a").getJSONObject(key);

                                    Agendas agenda= new Agendas();
                                    agenda.setDetalle(jsonAgenda.getString("detalle"));
                                    agenda.setId(jsonAgenda.getString("aid"));
                                    // org.json returns the text "null" for a JSON null, so an
                                    // agenda with no actid gets idact "0", and the click handler
                                    // then sends "0_<aid>".
                                    if ("null".equals(jsonAgenda.getString("actid"))) {
                                        agenda.setIdact("0");
                                    } else {
                                        agenda.setIdact(jsonAgenda.getString("actid"));
                                    }
                                    agenda.setOrden(jsonAgenda.getString("orden"));
                                    listaagendas.add(agenda);

                                }
                            }else{
                                MainActivity mainActivity = (MainActivity)getActivity();
                                if (mainActivity != null) mainActivity.setFragment(2, "", "");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Runs outside the try, so the adapter is set even after "ok" false or a
                        // parse error. The comparison is by string, so orden "10" sorts before
                        // "9".
                        Collections.sort(listaagendas, new Comparator<Agendas>() {
                            @Override
                            public int compare(Agendas agendas, Agendas t1) {
                                return agendas.getOrden().compareTo(t1.getOrden());
                            }
                        });

                        ListViewAdapterAgendas adapter = new ListViewAdapterAgendas(getActivity(), listaagendas);
                        lista.setAdapter(adapter);
                }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only an unresolvable host clears the stored "lsede"; other errors
                        // leave it and just show the dialog.
                        if (error.toString().contains("UnknownHostException")) {
                            // Clearing "lsede" leaves nothing stored for the sede, so the value is
                            // chosen again through the context menu.
                            SharedPreferences.Editor editor = ctx.getSharedPreferences("def", Context.MODE_PRIVATE).edit();
                            editor.putString("lsede", "");
                            editor.commit();
                        }
                        Log.e("error", error.toString());
                        // The ">>>" prefix tells this dialog apart from the one shown by the sedes
                        // request, which uses the same resource text.
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(">>>" + getResources().getString(R.string.sinconexion))
                                .show();
                    }
                });
        queue.add(jsObjRequest);


        lista.setClickable(true);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A tap on the footer returns null here, because a footer added with
                // addFooterView(view) has no data object; the null check skips it.
                Agendas data = (Agendas) lista.getItemAtPosition(position);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    if(data != null) {
                        Log.d("logger param", data.getId());
                        // The second argument joins idact and id with an underscore, for example
                        // idact "0" and id "15" give "0_15".
                        mainActivity.setFragment(1, data.getIdact() + "_" + data.getId(), data.getDetalle());
                    }
                }
                // Hides the sede button after any tap, including a tap on the footer.
                if (b1 != null) {
                    b1.setVisibility(View.INVISIBLE);
                }
            }

        });
        return view;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // An empty entry with order 0 is added at once, so the menu is never empty. The sede
        // entries are appended only when the response arrives.
        menu.add(0, 0, 0,"");
        RequestQueue queue = Volley.newRequestQueue(ctx);
        String url =getResources().getString(R.string.url)+ "apiapp/sedes";
        JSONObject post = new JSONObject();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx, post,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("logger", response.toString());

                        if (response.has("s")) {
                            Map<String, String> mapt = new HashMap<String, String>();
                                try {
                                    JSONObject jsonSedes = response.getJSONObject("s");
                                    Iterator<String> iter = jsonSedes.keys();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        JSONObject jsonSede = response.getJSONObject("s").getJSONObject(key);
                                        // The item's order carries the sede id, which
                                        // onContextItemSelected reads back with getOrder. A
                                        // non-numeric id throws NumberFormatException, and the
                                        // catch below does not handle it.
                                        mapt.put(jsonSede.getString("id"), jsonSede.getString("base"));
                                        menu.add(0, 0, Integer.parseInt(jsonSede.getString("id")), jsonSede.getString("detalle"));
                                    }

                                    // The id-to-base map is stored as one JSON string under
                                    // "arraysedes", for example {"3":"x"} for a single sede with
                                    // id "3".
                                    String json = new Gson().toJson(mapt);
                                    SharedPreferences.Editor editor = ctx.getSharedPreferences("def", Context.MODE_PRIVATE).edit();
                                    editor.putString("arraysedes", json).apply();
                                    editor.commit();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(getResources().getString(R.string.sinconexion))
                                .show();
                    }
                });
        queue.add(jsObjRequest);
    }
    /**
     * Stores the chosen sede id, or "0" for the empty first entry, then asks MainActivity to load
     * fragment 0 again.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("def", Context.MODE_PRIVATE).edit();
            // The order is turned into text by string concatenation, so id 7 is stored as "7".
            editor.putString("lsede", item.getOrder() + "").commit();
            mainActivity.setFragment(0, "", "");
        }
        return super.onContextItemSelected(item);
    }



}
