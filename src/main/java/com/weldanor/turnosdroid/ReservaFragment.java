/*
 * Shows the time slots of one agenda as a sticky-header list and lets the user book or cancel a
 * slot. cargarlistadias POSTs the agenda id and a paging token to getturnos, turns each day in the
 * reply into Reservas rows, sorts them and hands the shared list out to MyAdapter. When scrolling
 * stops at the end of the list, the next page is requested with the token kept in next, until that
 * token is "0". Tapping a row with tipo 1 offers booking, and tapping one with tipo 2 offers
 * cancellation. Each POSTs the row's id and idt and, on success, flips the row's tipo locally and
 * refreshes the adapter. setagenda and setAgendatxt need to be called before the view is created,
 * because onCreateView sets the title and starts the first load.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weldanor.turnosdroid.Model.Reservas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReservaFragment extends Fragment implements AdapterView.OnItemClickListener {
    Context ctx;
    StickyListHeadersListView stickyList;
    MaterialDialog whait;
    /**
     * Holds the paging token from the last getturnos reply. It is empty before the first load,
     * which makes cargarlistadias start a fresh list, and becomes "0" when the server sends no
     * "lines".
     */
    private String next ="";
    /**
     * Created on the first successful load and reused afterwards, so later loads only notify it.
     * Appended rows appear only while out still refers to the list the adapter was given.
     */
    MyAdapter adapter = null;
    private String agenda = "";
    /**
     * Holds every row shown, in display order. onItemClick indexes it with the clicked position,
     * and the booking callbacks change its rows in place.
     */
    ArrayList<Reservas> out = null;
    /**
     * Set from the sticky header's top offset before another page is loaded. onItemClick's
     * parameter of the same name shadows this field.
     */
    private int position = 0;
    private String agendatxt = "";
    private String empresa_id = "1";

    public ReservaFragment() {
    }

    public void setAgendatxt(String agendatxt) {
        this.agendatxt = agendatxt;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        View vv = inflater.inflate(R.layout.fragment_reserva, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView tv = (TextView) getActivity().findViewById(R.id.toolbar_title);
        tv.setText(this.agendatxt);
        stickyList = (StickyListHeadersListView) vv.findViewById(R.id.list);
        stickyList.setOnItemClickListener(this);
        this.stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The end-of-list check runs only once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Turns the last visible list position into a data index by subtracting the
                    // header and footer view counts. For example, with 20 rows and no header or
                    // footer views, a last visible position of 19 gives 19. That meets
                    // adapter.getCount() - 1 = 19, so loading is triggered.
                    int lastVisibleItem = ((stickyList.getLastVisiblePosition() - stickyList.getHeaderViewsCount()) - stickyList.getFooterViewsCount());
                    boolean loadMore = lastVisibleItem >= adapter.getCount() - 1;
                    if (loadMore) {
                        Log.d("final", "actualizar lista" + next);
                        // "0" marks the last page, so reaching the end after that loads nothing.
                        if(!"0".equals(next)){
                            position = stickyList.getStickyHeaderTopOffset();
                            // The saved token is sent as "more" to get the following page. That
                            // page is appended because next is no longer empty.
                            cargarlistadias(view,next);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {

            }

        });
        // The first load sends an empty "more". next is still empty at this point, so a new out
        // list is created.
        cargarlistadias(vv,"");
        return vv;

    }

    @Override
    public void onItemClick(
            AdapterView<?> adapterView,
            View view,
            final int position,
            long l) {

        // The clicked position is used directly as an index into out, so the adapter's rows must
        // follow out's order. tipo 1 opens the booking dialog, tipo 2 opens the cancellation
        // dialog, and any other value does nothing.
        if(out.get(position).getTipo()==1){
            new MaterialDialog.Builder(ctx)
                    .title(out.get(position).getDia()+" "+out.get(position).getTime())
                    .content(out.get(position).getClase())
                    .positiveText(R.string.Reservar)
                    .neutralText(R.string.Cancelar)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The progress dialog goes into the shared whait field, and the
                            // response or error callback dismisses it.
                            whait = new MaterialDialog.Builder(ctx)
                                    .title(R.string.procsol)
                                    .content(getResources().getString(R.string.unmomento))
                                    .progress(true, 0)
                                    .show();
                            RequestQueue queue = Volley.newRequestQueue(ctx);
                            // ToolUrl picks the base address, choosing the stored location's host
                            // when one is set.
                            String url = new ToolUrl().geturl(ctx);
                            url+="apiapp/reservar";
                            JSONObject dia = new JSONObject();
                            try {
                                // The server receives the slot's id and idt. Putting "id" twice
                                // leaves a single key holding the same value.
                                dia.put("id",out.get(position).getId());
                                dia.put("id",out.get(position).getId());
                                dia.put("idt",out.get(position).getIdt());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx,dia,new Response.Listener<JSONObject>() {
                                public void onResponse(JSONObject response) {
                                    Log.d("logger", response.toString());
                                    try {
                                        // Only exactly 1 counts as success here. A missing "ok"
                                        // throws, is caught below, and leaves only the dialog
                                        // dismissal.
                                        if(response.getInt("ok")==1)
                                        {
                                            // The row is marked tipo 2 locally, so a later tap
                                            // offers cancellation without reloading the list.
                                            out.get(position).setTipo(2);
                                            adapter.updateResults(out);
                                            JSONObject inf  = response.getJSONObject("inf");
                                            String mensaje = "";
                                            // inf is read as an object keyed by index strings. Its
                                            // "0" entry, when present, is appended to the booked
                                            // text; otherwise nothing is added.
                                            if(inf.has("0")) {
                                                mensaje = inf.get("0").toString();
                                            }
                                            new MaterialDialog.Builder(ctx)
                                                    .title(ctx.getResources().getString(R.string.confirmacion))
                                                    .iconRes(R.drawable.iconok)
                                                    .limitIconToDefaultSize()
                                                    .content(ctx.getResources().getString(R.string.clasereservada)+mensaje)
                                                    .positiveText("Ok")

                                                    .show();

                                        }else
                                        {
                                            JSONObject objError = response.getJSONObject("err");
                                            String errTxt = "";
                                            // An empty err object leaves the failure dialog with
                                            // empty content; otherwise the dialog shows its "0"
                                            // entry.
                                            if(objError.length()>0){
                                                errTxt = objError.getString("0");
                                            }
                                            new MaterialDialog.Builder(ctx)
                                                    .title(ctx.getResources().getString(R.string.errorreserva))
                                                    .iconRes(R.drawable.iconfail)
                                                    .limitIconToDefaultSize()
                                                    .content(errTxt)
                                                    .positiveText("Ok")
                                                    .show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // This is dismissed in finally, so the progress dialog
                                        // closes even if parsing the reply throws.
                                        whait.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println(error.getMessage());
                                    new MaterialDialog.Builder(ctx)
                                            .title("Info")
                                            .content(ctx.getResources().getString(R.string.errorreserva))
                                            .show();

                                    whait.dismiss();
                                }
                            });
                            queue.add(jsObjRequest);
                        }
                    })
                    .show();
        }else if(out.get(position).getTipo()==2){
            new MaterialDialog.Builder(ctx)
                    .title(out.get(position).getDia()+" "+out.get(position).getTime())
                    .customView(R.layout.md_cancelar, true)
                    .positiveText(R.string.si)
                    .neutralText(R.string.volver)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            whait = new MaterialDialog.Builder(ctx)
                                    .title(getResources().getString(R.string.proccancelar))
                                    .content(getResources().getString(R.string.unmomento))
                                    .progress(true, 0)
                                    .show();
                            // The checkbox belongs to the md_cancelar custom view of the dialog
                            // that was just confirmed, so it is read from that dialog before the
                            // request is built.
                            View promptsView = dialog.getCustomView();
                            CheckBox ff = (CheckBox)promptsView.findViewById(R.id.chkft);
                            RequestQueue queue = Volley.newRequestQueue(ctx);
                            String url = new ToolUrl().geturl(ctx);
                            url+="apiapp/cancelar";
                            JSONObject dia = new JSONObject();
                            try {
                                // chkft sends the checkbox state as a boolean alongside the row's
                                // id and idt.
                                dia.put("chkft",ff.isChecked());
                                dia.put("id",out.get(position).getId());
                                dia.put("idt",out.get(position).getIdt());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("logger", dia.toString());
                            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx,dia,new Response.Listener<JSONObject>() {
                                public void onResponse(JSONObject response) {
                                    Log.d("logger", response.toString());
                                    try {
                                        if(response.getInt("ok")==1)
                                        {
                                            // The row goes back to tipo 1, so it can be booked
                                            // again from this list.
                                            out.get(position).setTipo(1);
                                            adapter.updateResults(out);
                                            new MaterialDialog.Builder(ctx)
                                                    .title(ctx.getResources().getString(R.string.confirmacion))
                                                    .iconRes(R.drawable.iconok)
                                                    .limitIconToDefaultSize()
                                                    .content(ctx.getResources().getString(R.string.cancelado))
                                                    .positiveText("Ok")

                                                    .show();
                                        }else
                                        {
                                            JSONObject objError = response.getJSONObject("err");
                                            String errTxt = "";
                                            if(objError.length()>0){
                                                errTxt = objError.getString("0");
                                            }
                                            new MaterialDialog.Builder(ctx)
                                                    .title(ctx.getResources().getString(R.string.errorcancelar))
                                                    .iconRes(R.drawable.iconfail)
                                                    .limitIconToDefaultSize()
                                                    .content(errTxt)
                                                    .positiveText("Ok")
                                                    .show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        whait.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println(error.getMessage());
                                    new MaterialDialog.Builder(ctx)
                                            .title("Info")
                                            .content(ctx.getResources().getString(R.string.errorcancelar))
                                            .show();

                                    whait.dismiss();
                                }
                            });
                            queue.add(jsObjRequest);

                        }
                    })
                    .show();
        }
    }
    public void setagenda(String agendaid){
        this.agenda = agendaid;
    }
    /**
     * Loads one page of slots. more is the paging token to send: empty for the first page, and the
     * previous reply's "more" value after that.
     */
    private void cargarlistadias(final View view, String more){
        // Each call opens a progress dialog in whait, and both callbacks close it.
        whait = new MaterialDialog.Builder(ctx)
                .title(R.string.procsol)
                .content(getResources().getString(R.string.unmomento))
                .progress(true, 0)
                .show();
        // Only a first load, while next is still empty, replaces out. Later pages add to the
        // existing rows.
        if (this.next.length() == 0) {
            this.out = new ArrayList<Reservas>();
        }
        RequestQueue queue = Volley.newRequestQueue(ctx);
        String url = new ToolUrl().geturl(ctx);
        url+="apiapp/getturnos";
        JSONObject dia = new JSONObject();
        try {
            dia.put("agenda_id",this.agenda);
            dia.put("more",more);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx, dia, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.d("logger", response.toString());
                try {
                    // A reply without "lines" adds nothing and sets next to "0", which stops
                    // further paging.
                    if(response.has("lines")) {
                        Iterator<String> keys = response.getJSONObject("lines").keys();
                        while (keys.hasNext()) {
                            String x = keys.next();
                            // Each key of "lines" is one day. Each day carries a title, an idl and
                            // a data object holding its slots.
                            JSONObject clave = response.getJSONObject("lines").getJSONObject(x);
                            JSONObject clave2 = clave.getJSONObject("data");
                            // A day with no slots still gets one disabled row carrying the
                            // no-classes text, so the day appears in the list. Its order key is
                            // the bare idl.
                            if (clave2.length() == 0) {
                                Reservas nu = new Reservas();
                                nu.setDia(clave.getString("title"));
                                nu.setIdL(clave.getString("idl"));
                                nu.setCupo(0);
                                nu.setOrder(clave.getString("idl"));
                                nu.setClase(ctx.getResources().getString(R.string.sinclases));
                                nu.setDisable();
                                out.add(nu);
                            } else {
                                Iterator<String> key2 = clave2.keys();
                                while (key2.hasNext()) {
                                    String lla = key2.next();
                                    JSONObject data = clave2.getJSONObject(lla);
                                    Reservas mm = new Reservas();
                                    mm.setDia(clave.getString("title"));
                                    mm.setId(data.getString("id"));
                                    mm.setCupo(data.getInt("disp"));
                                    mm.setIdt(data.getString("idt"));
                                    // est becomes the row's tipo, which onItemClick uses to choose
                                    // between booking and cancellation.
                                    mm.setTipo(data.getInt("est"));
                                    mm.setExtra(data.getString("estx"));
                                    mm.setDate("");
                                    mm.setTime(data.getString("time"));
                                    mm.setClase_id("0");
                                    mm.setClase(data.getString("name"));
                                    mm.setIdL(clave.getString("idl"));
                                    // The sort key is a plain string. For example, idl "2" and
                                    // time "08:00" give "208:00". Rows are ordered by idl as a
                                    // number, then by lexical comparison of these keys.
                                    mm.setOrder(clave.getString("idl")+data.getString("time"));
                                    out.add(mm);
                                }
                            }
                        }
                        //sortieren
                        Collections.sort(out, new Comparator<Reservas>() {
                            @Override
                            public int compare(Reservas reserva1, Reservas reserva2)
                            {
                                String p1 = reserva1.getOrder();
                                String p2 = reserva2.getOrder();
                                // The primary key is the day's idL. Only rows of the same day fall
                                // through to the order key, where the time part decides the order;
                                // for example, "208:00" comes before "210:00".
                                int byDay = reserva1.getIdL().compareTo(reserva2.getIdL());
                                return byDay != 0 ? byDay : p1.compareTo(p2);
                            }
                        });
                        // The reply's "more" becomes the token for the next scroll-triggered load.
                        // If the key is missing, getString throws, which skips the adapter update
                        // below even though the rows were already added to out.
                        setnext(response.getString("more"));
                    }else
                    {
                        setnext("0");
                    }
                    // The first successful reply creates MyAdapter over out and attaches it. Later
                    // replies only notify it that the list changed.
                    if(adapter == null)
                    {
                        adapter = new MyAdapter(ctx, out);
                        stickyList.setAdapter(adapter);
                    }else
                    {
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This is in finally, so the progress dialog closes whether or not parsing
                    // succeeded.
                    whait.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                new MaterialDialog.Builder(ctx)
                        .title("Info")
                        .content(ctx.getResources().getString(R.string.errorclase))
                        .show();
                whait.dismiss();
            }
        });
        queue.add(jsObjRequest);

    }
    private void setnext(String nextX){
        this.next = nextX;
    }



}
