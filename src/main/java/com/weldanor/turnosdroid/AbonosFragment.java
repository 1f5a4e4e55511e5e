/*
 * Loads the entries from the apiapp/abonos endpoint and shows them in a list. When the view is
 * created it sets the toolbar title, shows an indeterminate progress dialog and POSTs an empty
 * JSON body through CustomRequest, which adds the stored session cookies to the request. The
 * success listener turns each entry under the response's "lines" object into a row map and binds
 * every row to the ListView at once. A false "ok" flag hands control to
 * MainActivity.setFragment(2,"","") instead. Both listeners hide the progress dialog when they
 * finish.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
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
import com.weldanor.turnosdroid.Adapter.ListViewAdapterAbonos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AbonosFragment extends Fragment {

    Context ctx;
    MaterialDialog whait;
    ListView lista;
    /**
     * One map per response entry, holding the row text under the keys linea1, linea11, linea2 and
     * linea3; filled only by the success listener.
     */
    public ArrayList<HashMap<String,String>> listabonos;

    public AbonosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ctx = getActivity();
        View llMain = inflater.inflate(R.layout.fragment_abonos, container, false);
        DrawerLayout drawer = null;
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView txvmain = (TextView) getActivity().findViewById(R.id.toolbar_title);
        txvmain.setText(getResources().getString(R.string.historial_abonos));
        lista = (ListView) llMain.findViewById(R.id.lista_abonos);



        // A fresh list is made on each view creation, so a re-created view does not keep the rows
        // of an earlier response.
        listabonos = new ArrayList<>();
        whait =  new MaterialDialog.Builder(ctx)
                .title("")
                .content(getResources().getString(R.string.unmomento))
                .progress(true, 0)
                .show();


        RequestQueue queue = Volley.newRequestQueue(ctx);
        String url = new ToolUrl().geturl(ctx)+"apiapp/abonos";

        // The body stays empty; the session comes from the Cookie header that CustomRequest builds
        // from preferences.
        final JSONObject jsonBody = new JSONObject();



        CustomRequest jsobRequest = new CustomRequest(Request.Method.POST, url,ctx, jsonBody,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("logger",response.toString());
                        try{
                            if(response.getBoolean("ok")){
                                JSONObject lines = response.getJSONObject("lines");
                                // Each key of "lines" names one entry, so the number of rows
                                // equals the number of keys, and an empty "lines" object leaves
                                // the list with no rows.
                                Iterator<?> keys = lines.keys();
                                while( keys.hasNext() ) {
                                    String key = (String) keys.next();
                                    JSONObject abono = lines.getJSONObject(key);
                                    HashMap<String,String> hmap = new HashMap<String,String>();
                                    hmap.put("linea1",  abono.getString("abono"));
                                    hmap.put("linea11", abono.getString("fechainicio")+"-"+abono.getString("fechamax"));
                                    // s is the number of credits left. For example turnos 10 and
                                    // usados 7 give "3 Créditos", 9 used gives "1 Credito", and 10
                                    // used gives "Agotado 0 Créditos".
                                    int s = abono.getInt("turnos") - abono.getInt("usados");
                                    String creditos = "";
                                    // Credit text is filled in only when estado starts with "A";
                                    // for any other estado, linea2 stays empty.
                                    if (abono.getString("estado").startsWith("A")) {
                                        if (s > 1) {
                                            creditos = s + " Créditos";
                                        } else {
                                            if (s == 0) {
                                                creditos = "Agotado 0 Créditos";
                                            } else {
                                                creditos = s + " Credito";
                                            }
                                        }
                                    }
                                    hmap.put("linea2", creditos);
                                    String estado = abono.getString("estado");
                                    hmap.put("linea3", estado);

                                    listabonos.add(hmap);
                                }
                                // The adapter is attached once, after the loop, so the list is
                                // drawn from the complete set of rows.
                                lista.setAdapter(new ListViewAdapterAbonos(getActivity(), listabonos));
                            }else{
                                // getActivity() can return null if the fragment was detached
                                // before the response arrived, so the switch is skipped in that
                                // case.
                                MainActivity mainActivity = (MainActivity)getActivity();
                                if(mainActivity!=null) mainActivity.setFragment(2,"","");
                            }
                            whait.hide();

                        }catch (JSONException err){
                            // A missing key or a wrong type in any entry lands here, and rows
                            // added before the failure are not shown.
                            Log.e("error",err.getMessage());

                            new MaterialDialog.Builder(ctx)
                                    .title("Info")
                                    .content(ctx.getResources().getString(R.string.errorhistorial))
                                    .show();
                            whait.hide();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse networkResponse = error.networkResponse;
                        // Every Volley failure, whatever its cause, shows the same no-connection
                        // message.
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(ctx.getResources().getString(R.string.sinconexion))
                                .show();
                        whait.hide();

                    }
                }
        ) ;
        // The request runs asynchronously, so the view is returned at once and the list is filled
        // in later by the listeners.
        queue.add(jsobRequest);

        // Inflate the layout for this fragment
        return llMain;
    }
}
