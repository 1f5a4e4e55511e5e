/*
 * Lets the user browse a catalog of workouts and record or edit their own results for them. The
 * catalog is parsed from the bundled raw myfit resource by MyFitParser and fills a list that can
 * be filtered by typing. The user's saved results are fetched from the server by updatewods into a
 * second list. Tapping an entry in either list copies its id, name and score into the form behind
 * the ViewSwitcher: a time field for type T, or a numeric field with a unit otherwise. The save
 * button posts that form with the stored credentials and, on success, reloads the records and
 * flips back. wodid carries the selection from onItemClick to the save request.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldanor.turnosdroid.MyFit.MyFitParser;
import com.weldanor.turnosdroid.MyFit.Wod;
import com.weldanor.turnosdroid.MyFit.WodArrayAdapter;
import com.weldanor.turnosdroid.MyFit.WodRegArrayAdapter;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyfitFragment extends Fragment implements AdapterView.OnItemClickListener {

    Context ctx;
    /**
     * Progress dialog shared by the initial load and the save action; each response callback of
     * updatewods and of the save request hides whichever dialog is stored here at that moment.
     */
    MaterialDialog whait;
    private ListView lv2;
    private ViewSwitcher switcher;
    private Button btnback;
    private Button btnsave;
    private TextView namewod;
    private TextView txtunit;
    private TextView timetxt;
    private TextView txtval;
    // declare private variable
    private MyTimePickerDialog mTimePicker;
    private TabHost th;
    private LinearLayout lineatxtval;
    private TextView detallewod;


    /**
     * Catalog adapter built from the parsed raw resource; it is also the one the search text
     * filters.
     */
    private WodArrayAdapter adapter;
    /**
     * Records adapter, recreated on every successful updatewods response and null until the first
     * one arrives.
     */
    private WodRegArrayAdapter adapter2;
    private SharedPreferences sharedPref;
    /**
     * Id of the entry last tapped in onItemClick, sent as wodsid when saving; it stays "0" until
     * an item is tapped.
     */
    String wodid="0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ctx=this.getActivity();
        View v = inflater.inflate(R.layout.fragment_myfit, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText("MyFit");
        // onItemClick advances this switcher with showNext and the back button returns with
        // showPrevious, so the two children alternate.
        switcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
        btnback = (Button) v.findViewById(R.id.volver);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switcher.showPrevious();
            }
        });
        namewod=(TextView) v.findViewById(R.id.namewod);
        timetxt=(TextView) v.findViewById(R.id.timetxt);
        txtunit=(TextView) v.findViewById(R.id.unit);
        txtval=(EditText) v.findViewById(R.id.txtval);
        lineatxtval=(LinearLayout)  v.findViewById(R.id.lineatxtval);

        // Created once at 00:00:00 in 24-hour mode; onItemClick later moves it to a record's saved
        // time. The listener writes the chosen time zero-padded, so 1 h 5 min 9 s becomes
        // "01:05:09", the same colon-separated form that onItemClick splits.
        mTimePicker = new MyTimePickerDialog(ctx, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                timetxt.setText(String.format ("%02d", hourOfDay) + ":" +
                                String.format("%02d", minute) + ":" +
                                String.format ("%02d", seconds));
            }
        }, 0, 0, 0, true);

        MyFitParser myParser = new MyFitParser(); //utilizara clase MyFitParser xml parser
        InputStream is = getResources().openRawResource(R.raw.myfit); //abre raw/myfit

        th=(TabHost) v.findViewById(R.id.tabHost);
        // setup must run before any tab is added because this TabHost is looked up by id rather
        // than supplied by a TabActivity.
        th.setup();

        // The first tab, "Registros", shows the t2 container and the second, "Agregar", shows t1;
        // T1 and T2 are only the tab tags.
        TabHost.TabSpec specs=th.newTabSpec("T1");
        specs.setIndicator("Registros");
        specs.setContent(R.id.t2);
        th.addTab(specs);

        specs=th.newTabSpec("T2");
        specs.setIndicator("Agregar");
        specs.setContent(R.id.t1);
        th.addTab(specs);

        // Credentials for every server call here come from the private "def" preferences:
        // username, plus the fit2 and fit entries sent as token and tokentime.
        sharedPref = ctx.getSharedPreferences( "def", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The stream must be parsed before getList is read, because that list is what the catalog
        // adapter shows.
        myParser.parse(is);
        List<Wod> wodList = myParser.getList();
        adapter=new WodArrayAdapter(ctx,R.layout.items_myfit,wodList);


        ListView lv = (ListView)  v.findViewById(R.id.listwods);
        lv.setOnItemClickListener(this);

        lv.setAdapter(adapter);

        lv.setTextFilterEnabled(true);
        EditText edittext = (EditText) v.findViewById(R.id.editTxt);
        btnsave= (Button) v.findViewById(R.id.savefit);
        btnsave.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // A new progress dialog replaces the stored one, and each callback below hides it.
                whait = new MaterialDialog.Builder(ctx)
                        .title("")
                        .content("Actualizando dato...")
                        .progress(true, 0)
                        .show();
                HashMap<String, String> params = new HashMap<>();
                params.put("u", sharedPref.getString("username",""));

                params.put("token", sharedPref.getString("fit2",""));
                params.put("tokentime",sharedPref.getString("fit",""));
                // Both the numeric value and the time text are sent whatever the type; onItemClick
                // empties the hidden one, so a type T entry sends an empty valor and other types
                // an empty valortime.
                params.put("valor",txtval.getText().toString());
                params.put("valortime",timetxt.getText().toString());
                params.put("wodsid",wodid);
                ClientApiFit.getWithCookie(ctx,params,"savewodapp",new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        System.out.println(response);
                        whait.hide();
                        try {
                            // Success is signalled by the string "true" in success; any other
                            // value shows the server's msg. A missing key throws JSONException,
                            // which is only printed, so no toast appears.
                            String success=response.getString("success");
                            if(success.compareTo("true")==0){
                                Toast.makeText(ctx,R.string.fitsucces,Toast.LENGTH_SHORT).show();
                                // Reloads the records list, then clicks the back button so the
                                // switcher returns from the form.
                                updatewods();
                                btnback.callOnClick();
                            }else{
                                String msg=response.getString("msg");
                                Toast.makeText(ctx,"Error:"+msg,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,Throwable e, JSONObject response) {
                        System.out.println("Error 1");
                        Toast.makeText(ctx,R.string.sinseñal,Toast.LENGTH_SHORT).show();
                        whait.hide();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable t) {
                        System.out.println("Error 2>"+t.getMessage());
                        // A 401 status gets the error401 message; every other failure shows the
                        // sinseñal message.
                        Toast.makeText(ctx,statusCode==401 ? R.string.error401 : R.string.sinseñal,Toast.LENGTH_SHORT).show();

                        whait.hide();
                    }
                });

            }
        });
        timetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTimePicker.show();
            }
        });

        // Capture Text in EditText
        edittext.setOnFocusChangeListener(new MyFocusChangeListener());
        // Narrows the catalog list as the user types in editTxt.
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (arg3 < arg2)
                    adapter.resetData();

                adapter.getFilter().filter(cs.toString());
            }
        });

        lv2 = (ListView)  v.findViewById(R.id.listreg);
        // Both lists share this fragment as click listener; onItemClick tells them apart by
        // adapter class.
        lv2.setOnItemClickListener(this);

        // The loading dialog must exist before updatewods runs, since its callbacks hide it.
        whait = new MaterialDialog.Builder(ctx)
                .title("")
                .content(getResources().getString(R.string.unmomento))
                .progress(true, 0)
                .show();
        updatewods();


        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An exact class match on WodArrayAdapter means the tap came from the catalog list;
        // anything else is read through adapter2 as a saved record.
        if(parent.getAdapter().getClass()==WodArrayAdapter.class) {
            namewod.setText(adapter.getItem(position).name);

            wodid=adapter.getItem(position).id;
            // Catalog entries open with an empty score. Type T shows the time field reset to
            // 00:00:00. Other types show the numeric field with Kg for W, Rounds for R and Metros
            // for anything else.
            if(adapter.getItem(position).type.compareTo("T")==0) {
                timetxt.setText("00:00:00");
                txtval.setText("");
                timetxt.setVisibility(View.VISIBLE);
                lineatxtval.setVisibility(View.GONE);
            }
            else{
                timetxt.setText("");
                txtval.setText("");
                lineatxtval.setVisibility(View.VISIBLE);
                timetxt.setVisibility(View.GONE);
                if(adapter.getItem(position).type.compareTo("W")==0) {
                    txtunit.setText("Kg");
                }
                else if(adapter.getItem(position).type.compareTo("R")==0) {
                    txtunit.setText("Rounds");
                }else{
                    txtunit.setText("Metros");
                }
            }
        }
        else{
            wodid=adapter2.getItem(position).id;
            namewod.setText(adapter2.getItem(position).name);
            if(adapter2.getItem(position).type.compareTo("T")==0) {
                txtval.setText("");
                String t = adapter2.getItem(position).score;
                // A saved time such as "00:12:30" splits into three parts and moves the picker to
                // 0 h 12 min 30 s. A value without exactly three parts leaves the picker unchanged
                // but is still shown as text.
                String [] st = t.split(":");
                if(st.length==3){
                    mTimePicker.updateTime(Integer.parseInt(st[0]),Integer.parseInt(st[1]),Integer.parseInt(st[2]));
                }
                timetxt.setText(t);
                timetxt.setVisibility(View.VISIBLE);

                lineatxtval.setVisibility(View.GONE);
            }else{
                timetxt.setText("");
                // Records that are not timed fill the numeric field with their stored score, so
                // the form opens on the saved value.
                txtval.setText(adapter2.getItem(position).score);
                lineatxtval.setVisibility(View.VISIBLE);
                timetxt.setVisibility(View.GONE);
                if(adapter2.getItem(position).type.compareTo("W")==0) {
                    txtunit.setText("Kg");
                }
                else if(adapter2.getItem(position).type.compareTo("R")==0) {
                    txtunit.setText("Rounds");
                }else{
                    txtunit.setText("Metros");
                }

            }

        }
        // The form is shown only after every field has been set for the chosen entry.
        switcher.showNext();



    }


    /**
     * Fetches the user's saved results from getmywodapp and rebuilds the records list; it is
     * called when the view is created and again after each successful save.
     */
    public void updatewods(){

        HashMap<String, String> params = new HashMap<>();
        params.put("u", sharedPref.getString("username",""));

        params.put("token", sharedPref.getString("fit2",""));
        params.put("tokentime",sharedPref.getString("fit",""));

        // Filled inside the asynchronous success callback, so the list is handed to an adapter
        // only there.
        final List<Wod> records = new ArrayList<>();



        ClientApiFit.getWithCookie(ctx,params,"getmywodapp", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Each value in the response object wraps one record under "r"; the keys
                // themselves are not used.
                Iterator<?> keys = response.keys();
                System.out.println(keys.toString());
                while(keys.hasNext() ) {

                    String key = (String)keys.next();
                    // A record missing any field read below throws before records.add, so it is
                    // printed and skipped while the rest are still listed.
                    try {
                        JSONObject record=response.getJSONObject(key);
                        record = record.getJSONObject("r");
                        String name=record.getString("name");
                        // The fecha value is not kept, but a record without it is still skipped.
                        record.getString("fecha");
                        String score=record.getString("valor");
                        String type = record.getString("t");
                        String unit="";
                        // Type T takes its score from tiempo instead of valor and has no unit; M,
                        // W and R map to Reps, Kg and Rounds, and any other type gets an empty
                        // unit.
                        if(type.compareTo("T")==0){
                            score=record.getString("tiempo");

                        }
                        else if(type.compareTo("M")==0){
                            unit="Reps";

                        }else if(type.compareTo("W")==0){
                            unit="Kg";

                        }else if(type.compareTo("R")==0){
                            unit="Rounds";
                        }
                        String idw=record.getString("idw");
                        Wod wod=new Wod(idw,name,"",score,type,unit);
                        records.add(wod);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A fresh adapter replaces the previous one, so the list shows only the latest
                // response.
                adapter2=new WodRegArrayAdapter(ctx,R.layout.items_myfitreg,records);
                lv2.setAdapter(adapter2);
                whait.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject jsonArray) {
                Toast.makeText(ctx,R.string.sinseñal,Toast.LENGTH_SHORT).show();
                whait.hide();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A 401 status shows the error401 message; other failures print the exception
                // message and show the sinseñal message, and both paths hide the dialog.
                if(statusCode==401){
                    Toast.makeText(ctx,R.string.error401,Toast.LENGTH_SHORT).show();
                }
                else {
                    System.out.println(t.getMessage());
                    Toast.makeText(ctx, R.string.sinseñal, Toast.LENGTH_SHORT).show();
                }
                whait.hide();
            }
        });
    }

    /**
     * Hides the soft keyboard when the catalog search field editTxt loses focus; focus changes on
     * any other view are ignored.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus){

            if(v.getId() == R.id.editTxt && !hasFocus) {

                InputMethodManager imm =  (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        }
    }

    /**
     * Adds no items of its own and only defers to the base implementation.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

    }





}
