/*
 * Drives a check-in screen built from three linked lists: an agenda spinner, an hours spinner and
 * a reservation list. onCreateView posts to the checkinagendas endpoint and fills the agenda
 * spinner. Picking an agenda resets the hours spinner and calls cargarhorarios. Picking an hour
 * calls cargarlista with that hour and the agenda currently selected. The three backing ArrayLists
 * are fields shared between the listeners and the Volley callbacks, which change them and then
 * notify or rebuild the adapters. A context menu saves the chosen item's order in shared
 * preferences and asks MainActivity to switch fragments.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weldanor.turnosdroid.Adapter.ListViewAdapterchklst;
import com.weldanor.turnosdroid.Adapter.SpinnerList;
import com.weldanor.turnosdroid.Adapter.chkreserva;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class chkinFragment extends Fragment {

    private  Spinner agendas,horarios;
    private ListView lista;
    /**
     * Each spinner list keeps a placeholder with an empty ID at index 0, and the selection
     * listeners skip any item whose ID is empty.
     */
    private ArrayList<SpinnerList> listaagendas,listahorarios;
    private ArrayList<chkreserva> listareservas;
    Context ctx;
    /**
     * Shared by onCreateView, cargarlista and the callbacks; cargarlista replaces it with a new
     * dialog on each call, and the callbacks hide whichever dialog the field holds at that moment.
     */
    MaterialDialog whait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         final View view = inflater.inflate(R.layout.fragment_checkin, container, false);
        ctx = getActivity();
        final DrawerLayout drawer = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
        TextView titulo = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titulo.setText(R.string.checkintitle);

        agendas = (Spinner) view.findViewById(R.id.agendas);
        horarios = (Spinner) view.findViewById(R.id.horarios);
        lista = (ListView) view.findViewById(R.id.listareservas);
        listaagendas = new ArrayList<SpinnerList>();
        listahorarios = new ArrayList<SpinnerList>();
        listareservas = new ArrayList<chkreserva>();

        // The placeholders go in before any adapter exists, so both spinners start on an entry
        // that triggers no request.
        listaagendas.add(new SpinnerList("", getString(R.string.actividad)));
        listahorarios.add(new SpinnerList("", getString(R.string.selech)));
        // The dialog is built and shown, then hidden at once, so whait is never null when the
        // agenda callback calls hide on it.
        whait = new MaterialDialog.Builder(ctx).title("").content(getResources().getString(R.string.unmomento)).progress(true, 0).show();
        whait.hide();
        // AGENDAS
        RequestQueue queue = Volley.newRequestQueue(ctx);
        final String url = getResources().getString(R.string.url) + "apiapp/checkinagendas";
        // The agenda request sends an empty JSON body.
        JSONObject data = new JSONObject();// json vacio

        queue.add(new CustomRequest(Request.Method.POST,url,ctx, data,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("logger",response.toString());
                try {
                    // The response is an object of agendas keyed by arbitrary names; each value is
                    // itself an object of entries.
                    Iterator<String> keys = response.keys();
                    JSONObject o  = null;
                    while(keys.hasNext()) {
                        String k = keys.next();

                        JSONObject t = response.getJSONObject(k);
                        Iterator<String> keysin = t.keys();
                        String ti = keysin.next();
                        // only the first entry of each agenda is read
                        JSONObject ts = t.getJSONObject(ti);

                        // An agenda is offered only when the integer under key "2" is greater than
                        // zero; the value under "3" becomes the spinner ID and the value under "1"
                        // becomes the label.
                        if(ts.getInt("2") > 0){
                            listaagendas.add(new SpinnerList(ts.getString("3"),ts.getString("1")));
                        }
                    }
                    ((ArrayAdapter) agendas.getAdapter()).notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                whait.hide();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                new MaterialDialog.Builder(ctx).title("Info").content(ctx.getResources().getString(R.string.sinconexion)).show();
            }
        }));




        // The adapters wrap the field lists themselves, so later add, clear and sort calls show up
        // after notifyDataSetChanged without building a new adapter.
        ArrayAdapter adaptera = new ArrayAdapter(ctx, android.R.layout.simple_spinner_item, listaagendas);
        agendas.setAdapter(adaptera);

        ArrayAdapter adapterh = new ArrayAdapter(ctx, android.R.layout.simple_spinner_item, listahorarios);
        horarios.setAdapter(adapterh);

        horarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long l) {

                SpinnerList item = (SpinnerList) adapter.getAdapter().getItem(pos);
                // Skips the placeholder, including when cargarhorarios moves the selection back to
                // index 0.
                if (!item.ID.isEmpty()) {
                    // reservas del horario
                    cargarlista(item.ID);
                }


            }

            public void onNothingSelected(AdapterView<?> adapterView)
            {
                return;
            }
        });


        agendas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long l) {

                // Clearing the data and detaching the adapter removes the previous agenda's
                // reservations before any new hour is picked.
                listareservas.clear();
                SpinnerList item = (SpinnerList) adapter.getAdapter().getItem(pos);
                lista.setAdapter(null);

                // cargarhorarios only appends, so the hours list is cut back to the placeholder
                // here; without this, hours from several agendas would pile up. A size of 1 means
                // only the placeholder is present, and nothing is reset.
                if (listahorarios.size() > 1 ){listahorarios.clear();listahorarios.add(new SpinnerList("",getString(R.string.selech)));((ArrayAdapter) horarios.getAdapter()).notifyDataSetChanged();}



                if (!item.ID.isEmpty()) {
                    // horarios de la agenda
                    cargarhorarios(item.ID);
                }


            }

            public void onNothingSelected(AdapterView<?> adapterView)
            {
                return;
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long the_id) {
                chkreserva items = (chkreserva) lista.getItemAtPosition(position);
                items.setFullname("nono");
                Log.d("logger param", items.fullname);
            }
        });


        return view;
    }


    /**
     * Posts the selected agenda's ID and the given hour, then builds a new adapter over
     * listareservas; it runs even when parsing stops partway. The caller must ensure a real agenda
     * is selected, since its ID is read from the spinner here.
     */
    public void cargarlista(String hora){
        listareservas.clear();
        lista.setAdapter(null);
        RequestQueue queue = Volley.newRequestQueue(ctx);
        final String url = getResources().getString(R.string.url) + "apiapp/checkinlst";
        JSONObject data = new JSONObject();
        // A new progress dialog is shown for each load and hidden by both the success and the
        // error callback.
        whait = new MaterialDialog.Builder(ctx).title("").content(getResources().getString(R.string.unmomento)).progress(true, 0).show();
        try {
            data.put("agenda", ((SpinnerList) agendas.getSelectedItem()).ID);
            data.put("hora",hora);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        queue.add(new CustomRequest(Request.Method.POST,url,ctx, data,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("logger",response.toString());
                try {
                    // Every line needs all five keys. A missing key ends the loop, but rows parsed
                    // before it stay and are still shown.
                    JSONArray lines = response.getJSONArray("lines");
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject line = (JSONObject) lines.get(i);

                        chkreserva elemento = new chkreserva();

                        elemento.setFullname(line.getString("fullname"));
                        elemento.setTkn(line.getString("tkn"));
                        elemento.setIdt(line.getString("idt"));
                        elemento.setEstado_id(line.getString("estado_id"));
                        elemento.setNuevo(line.getString("new"));

                        listareservas.add(elemento);

                        Log.d("logger2",lines.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                whait.hide();
                // getActivity is used here, so the fragment must still be attached when the
                // response arrives.
                ListViewAdapterchklst adapter = new ListViewAdapterchklst(getActivity(), listareservas);
                lista.setAdapter(adapter);
                Log.d("logger22",listareservas.size()+"");
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                new MaterialDialog.Builder(ctx).title("Info").content(ctx.getResources().getString(R.string.sinconexion)).show();
                whait.hide();
            }
        }));
    }


    /**
     * Posts the agenda ID and appends one spinner entry per returned hour to listahorarios, which
     * the agenda listener has already cut back to the placeholder.
     */
    public void cargarhorarios(String agenda){
        RequestQueue queue = Volley.newRequestQueue(ctx);
        final String url = getResources().getString(R.string.url) + "apiapp/checkinhrs";
        JSONObject data = new JSONObject();


        try {
            data.put("agenda", agenda);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        queue.add(new CustomRequest(Request.Method.POST,url,ctx, data,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("logger",response.toString());
                try {

                    // Reads the array under "h"; each value must have at least four characters,
                    // because the label takes the first four.
                    JSONArray horas = response.getJSONArray("h");
                    int len = horas.length();
                    for (int i = 0; i < len; i++) {
                        // "HHMM..." shown as "HH:MM"
                        StringBuffer sb = new StringBuffer(horas.get(i).toString().substring(0, 4)).insert(2, ":");
                        // The ID keeps the whole raw value, so sorting and the later cargarlista
                        // request use the full string, not the shortened label.
                        listahorarios.add(new SpinnerList(horas.get(i).toString(),sb.toString()));

                    }

                    // Sorts by ID as text. The placeholder's empty ID sorts before any non-empty
                    // one, so it stays at index 0; for example "0930" comes before "1400".
                    Collections.sort(listahorarios, new Comparator<SpinnerList>() {
                        @Override
                        public int compare(SpinnerList o1, SpinnerList o2) {
                            return o1.ID.compareTo(o2.ID);
                        }
                    });
                    ((ArrayAdapter) horarios.getAdapter()).notifyDataSetChanged();


                    // Moves the selection back to the placeholder, so no reservation load starts
                    // until the user picks an hour.
                    horarios.setSelection(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                new MaterialDialog.Builder(ctx).title("Info").content(ctx.getResources().getString(R.string.sinconexion)).show();
            }
        }));
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_sede, menu);
    }

    /**
     * Saves the item's order as a string under "lastsede" in the "def" preferences, then asks
     * MainActivity for fragment 0. commit writes synchronously, so the value is stored before the
     * switch. The caller check guards against a detached fragment.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        MainActivity caller = (MainActivity)getActivity();
        if(caller != null) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("def", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("lastsede", item.getOrder() + "");
            editor.commit();

            caller.setFragment(0, "", "");
        }
        return super.onContextItemSelected(item);
    }
}
