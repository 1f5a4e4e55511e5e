/*
 * Collects sign-up data and creates an account through a Volley POST. The birth-date field opens a
 * date picker whose listener writes day/month/year text, and the gender spinner is filled from the
 * listagenero array. A button click hides the keyboard and checks the required fields in a fixed
 * order. Only when all of them are filled does it build a JSON body and send it with CustomRequest
 * to apiapp/newuser under the ToolUrl prefix. A positive ok in the reply calls
 * MainActivity.setFragment and shows the server message; otherwise the err text appears in a
 * Snackbar.
 */
package com.weldanor.turnosdroid;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserFragment extends Fragment implements Button.OnClickListener {

    Context ctx;
    MaterialDialog whait;
    EditText c_nombre;
    EditText c_apellido;
    EditText c_pass;
    EditText c_pass2;
    EditText c_email;
    EditText c_nac;
    EditText c_telef;
    /**
     * Assigned near the end of onCreateView; the birth-date click handler reads it only when
     * clicked, by which time it is set.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    Button btn;
    CheckBox chk;
    TextView passtxt;
    private String avatar;
    private Button btnnew;
    Spinner listgenero;
    ArrayAdapter<CharSequence> adaptergenero;
    int exit=0;
    DrawerLayout drawer=null;

    public void setExit(){
        this.exit=1;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx=this.getActivity();
        View view = inflater.inflate(R.layout.fragment_newuser, container, false);
       drawer= (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);

        listgenero=(Spinner)view.findViewById(R.id.lgenero);
        // Spinner entries come from the listagenero array; only the first character of the chosen
        // entry is sent as genero.
        adaptergenero = ArrayAdapter.createFromResource(ctx, R.array.listagenero, android.R.layout.simple_spinner_item);
        adaptergenero.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listgenero.setAdapter(adaptergenero);
        btnnew=(Button) view.findViewById(R.id.btnnew);
        btnnew.setOnClickListener(this);
        toolbar_title.setText(ctx.getResources().getString(R.string.app_name));

        c_apellido=(EditText) view.findViewById(R.id.c_apellido);

        c_email=(EditText) view.findViewById(R.id.c_email);

        c_nac=(EditText) view.findViewById(R.id.c_nac);

        c_nombre=(EditText) view.findViewById(R.id.c_nombre);

        c_pass=(EditText) view.findViewById(R.id.c_pass);

        c_telef=(EditText) view.findViewById(R.id.c_telef);
        c_pass2=(EditText) view.findViewById(R.id.c_pass2);
        ctx=this.getActivity();


        c_nac.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {

                                         // The picker opens on today's date each time, not on the
                                         // date already shown in c_nac.
                                         Calendar cal = Calendar.getInstance();
                                         int year = cal.get(Calendar.YEAR);
                                         int month = cal.get(Calendar.MONTH);
                                         int day = cal.get(Calendar.DAY_OF_MONTH);

                                         DatePickerDialog dialog = new DatePickerDialog(
                                                 ctx,
                                                 android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                                                 mDateSetListener,
                                                 year, month, day);
                                         dialog.getWindow().setBackgroundDrawable(
                                                 new ColorDrawable(Color.TRANSPARENT));
                                         dialog.show();




                                     }
                                 }
        );

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added. Choosing 5 March 2000 arrives
                // as month 2 and is written as "5/3/2000", without zero padding.
                month = month + 1;
                String date = day + "/" + month + "/" + year;
                c_nac.setText(date);
            }
        };

        return view;
    }


    @Override
    public void onClick(View v) {

        // The keyboard is hidden for these fields before the id check, so it closes even when
        // validation then fails.
        InputMethodManager imm =  (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(c_apellido.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(c_email.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(c_nac.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(c_nombre.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(c_pass.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(c_pass2.getWindowToken(), 0);
        if(v.getId()==R.id.btnnew){
            String error="";

            // Only the first empty field in this order is reported: email, either password,
            // apellido, nombre, then birth date; telefono is optional. A filled email with c_pass2
            // empty yields "Contraseña: no puede ser vacio ".
            if(c_email.getText().toString().isEmpty()){
                error="Email";
            }else if (c_pass.getText().toString().isEmpty() ||
                    c_pass2.getText().toString().isEmpty())
            {
                error="Contraseña";
            }else if (c_apellido.getText().toString().isEmpty())
            {
                error="Apellido";
            }else if (c_nombre.getText().toString().isEmpty())
            {
                error="Nombre";
            } else if (c_nac.getText().toString().isEmpty())
            {
                error="F.Nacimiento";
            }

            if(!error.isEmpty()){
                Snackbar.make(v,error+": no puede ser vacio ", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            else{
                whait = new MaterialDialog.Builder(ctx)
                        .title("Creando usuario....")
                        .content("")
                        .progress(true, 0)
                        .show();
                // A new request queue is created for each submission.
                RequestQueue queue = Volley.newRequestQueue(ctx);
                // The endpoint is the ToolUrl prefix for this context with apiapp/newuser
                // appended.
                String request_url= new ToolUrl().geturl(ctx)+"apiapp/newuser";
                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("username", c_email.getText().toString());
                    jsonRequest.put("password", c_pass.getText().toString());
                    jsonRequest.put("password2", c_pass2.getText().toString());
                    jsonRequest.put("apellido", c_apellido.getText().toString());
                    jsonRequest.put("nombre", c_nombre.getText().toString());
                    jsonRequest.put("fecha_nacimiento", c_nac.getText().toString());
                    jsonRequest.put("telefono", c_telef.getText().toString());
                    // Sends the first character of the spinner's selected text.
                    jsonRequest.put("genero", listgenero.getSelectedItem().toString().charAt(0)+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CustomRequest myReq = new CustomRequest(Request.Method.POST, request_url,ctx, jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.d("logger",response.toString());
                                    // A positive ok means the account was created. If the fragment
                                    // is still attached, the host activity gets setFragment(2, "",
                                    // ""), and a dialog then shows the server's msg.
                                    if( response.getInt("ok")>0) {
                                        MainActivity parentActivity = (MainActivity) getActivity();
                                        if(parentActivity!=null){

                                            parentActivity.setFragment(2,"","");

                                        }
                                        new MaterialDialog.Builder(ctx)
                                                .title("Cuenta Generada")
                                                .content(response.getString("msg"))

                                                .show();
                                    }
                                    else{
                                        // Any other ok value shows the server's err text in a
                                        // Snackbar anchored on the clicked button.
                                        Snackbar.make(v,""+response.getString("err"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }finally {

                                    // The finally block hides the progress dialog even when a
                                    // reply field is missing and the JSONException is only
                                    // printed.
                                    whait.hide();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.getMessage());
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(ctx.getResources().getString(R.string.sinconexion))
                                .show();
                        whait.hide();
                    }
                });

                // Under Volley's DefaultRetryPolicy, a maximum retry count of -1 means a failed
                // attempt is not sent again; the initial timeout is 0 and the backoff multiplier
                // 1.
                myReq.setRetryPolicy(new DefaultRetryPolicy(0,-1,1f));
                queue.add(myReq);
            }

        }

    }

}
