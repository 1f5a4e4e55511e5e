/*
 * Lists turn records fetched from the server. onCreateView sets the toolbar title, opens a
 * progress dialog and posts an empty JSON object to apiapp/turnos through CustomRequest. On an ok
 * reply, each entry of the lines object becomes a Turnos in listaturnos, and the list view gets a
 * ListViewAdapterTurnos over that list. An ok of false sends the activity to the login screen,
 * while a malformed reply or a network error shows an info dialog.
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
import com.weldanor.turnosdroid.Adapter.ListViewAdapterTurnos;
import com.weldanor.turnosdroid.Model.Turnos;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LTurnosFragment extends Fragment {

    Context ctx;
    MaterialDialog whait;
    ListView lista;
    /**
     * Rebuilt as an empty list on every onCreateView and filled only by the response callback; the
     * adapter is given this same list.
     */
    public ArrayList<Turnos> listaturnos;

    public LTurnosFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_lturnos, container, false);

        DrawerLayout drawerLayout;
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView tx = (TextView) getActivity().findViewById(R.id.toolbar_title);
        tx.setText(getResources().getString(R.string.historial_reservas));

        lista = (ListView) rootView.findViewById(R.id.lista_turnos);

        listaturnos = new ArrayList<Turnos>();

        // Hidden after every response, parsed or not, and after an error.
        whait = new MaterialDialog.Builder(ctx)
                .title("")
                .content(getResources().getString(R.string.unmomento))
                .progress(true, 0).show();

        // A new Volley queue is built each time the view is created. The request runs
        // asynchronously, so rootView is returned before any row exists.
        RequestQueue requestQueue = Volley.newRequestQueue(ctx);

        String url = new ToolUrl().geturl(ctx) +"apiapp/turnos";

        JSONObject jsonn = new JSONObject();

        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, ctx, jsonn,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.d("logger", response.toString());

                            // getBoolean throws JSONException when ok is missing or is not a
                            // boolean, which lands in the catch below with the history error
                            // dialog.
                            if (response.getBoolean("ok")) {

                                // lines is read as an object keyed by arbitrary strings, not as an
                                // array, and each value must itself be an object. An empty lines
                                // object gives an empty list with the adapter still set.
                                JSONObject jObj = response.getJSONObject("lines");
                                Iterator<String> iter = jObj.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    // A row missing any of these fields throws and ends the loop.
                                    // Rows already added stay in listaturnos, but no adapter is
                                    // set.
                                    JSONObject jsonObject = jObj.getJSONObject(key);

                                    Turnos tur = new Turnos();
                                    tur.setFyh(jsonObject.getString("date"));
                                    tur.setFyhcanc(jsonObject.getString("cancelacion"));
                                    // ft and estado_id are read with getInt, which also accepts
                                    // numeric text such as "3" but throws on non-numeric text.
                                    tur.setFt(jsonObject.getInt("ft"));
                                    tur.setEstado_name(jsonObject.getString("estado_name"));
                                    tur.setAgenda(jsonObject.getString("agenda"));
                                    tur.setEstado_id(jsonObject.getInt("estado_id"));
                                    tur.setAbono_desc(jsonObject.getString("abono_desc"));
                                    tur.setSede(jsonObject.getString("sede"));

                                    listaturnos.add(tur);


                                }
                                // Set once after the loop, so the view receives all parsed rows
                                // together.
                                lista.setAdapter(new ListViewAdapterTurnos(getActivity(), listaturnos));

                            } else {
                                // An ok of false is treated as a lost session, so the host swaps
                                // in the login screen (code 2). The null check covers a reply that
                                // arrives after the fragment has left its activity.
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) mainActivity.setFragment(2, "", "");

                            }
                            whait.hide();

                        } catch (JSONException e) {
                            // Covers a missing ok or lines field and any malformed row. The
                            // progress dialog is hidden after this info dialog opens.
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
                        NetworkResponse errorRes = error.networkResponse;
                        // Any Volley failure, such as a timeout or an HTTP error status, shows the
                        // no-connection message.
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(ctx.getResources().getString(R.string.sinconexion))
                                .show();
                        whait.hide();

                    }
                });
        requestQueue.add(jsonObjectRequest);

        return rootView;
    }
}
