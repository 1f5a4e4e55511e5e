/*
 * Runs a password-recovery form. A tap on the recovery button hides the keyboard and checks the
 * email text. If the text looks valid, it POSTs it as "username" to the server's recoverypass
 * endpoint through CustomRequest on a new Volley queue, with a progress dialog showing while the
 * request runs. A reply whose "ok" is above zero shows a notice and calls MainActivity.setFragment
 * with index 2. Any other reply shows the server's "err" text in a snackbar, and a network error
 * shows the no-connection dialog.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RecPassFragment extends Fragment implements View.OnClickListener {
    private Button btnnew;
    private String avatar;
    int exit = 0;
    TextView passtxt;
    Context ctx;
    EditText c_nombre, c_apellido, c_telef, c_nac;
    EditText c_email, c_pass, c_pass2;
    CheckBox chk;
    Spinner listgenero;
    Button btn;
    MaterialDialog whait;

    DrawerLayout drawer = null;
    ArrayAdapter<CharSequence> adaptergenero;

    public void setExit() {
        this.exit = 1;
    }

    // Constructor
    public RecPassFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        View vv = inflater.inflate(R.layout.fragment_recpass, container, false);
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The toolbar title lives in the host activity's layout, not in this fragment's, so it is
        // looked up through getActivity() and the host layout must contain that id.
        TextView tv = (TextView) getActivity().findViewById(R.id.toolbar_title);

        btnnew = (Button) vv.findViewById(R.id.btnrecovery);
        // The fragment itself handles the click, and onClick filters on the button id.
        btnnew.setOnClickListener(this);


        tv.setText(ctx.getResources().getString(R.string.app_name));
        // c_email is the only form field bound here. onClick reads it and also uses its window
        // token to hide the keyboard.
        c_email = (EditText)vv.findViewById(R.id.c_email);
        ctx = getActivity();

        return vv;
    }


    @Override
    public void onClick(final View v) {
        // OCULTAR EL TECLADO
        final InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(c_email.getWindowToken(), 0);
        if (v.getId() == R.id.btnrecovery) {
            if (!TextUtils.isEmpty(c_email.getText()) && Patterns.EMAIL_ADDRESS.matcher(c_email.getText()).matches()) {
                // The progress dialog is kept in whait so that both request callbacks can close
                // it.
                whait = new MaterialDialog.Builder(ctx)
                        .title("Solicitando cambio de contraseña")
                        .content("")
                        .progress(true, 0)
                        .show();
                RequestQueue queue = Volley.newRequestQueue(ctx);
                // The base address comes straight from the url string resource here, not from
                // ToolUrl's per-location lookup.
                String url = getResources().getString(R.string.url)+"apiapp/recoverypass";
                JSONObject dia = new JSONObject();
                try {
                    dia.put("username",c_email.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, ctx,dia,new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("logger", response.toString());
                            // Any positive "ok" counts as success. Zero or a negative value shows
                            // the err snackbar, while a missing "ok" throws JSONException and
                            // lands in the catch, so no message appears.
                            if(response.getInt("ok")>0)
                            {
                                new MaterialDialog.Builder(ctx)
                                        .title("Recuperación de Contraseña")
                                        .content("Enviamos un email con el link para el cambio de contraseña (revisar spam)")
                                        .show();
                                // getActivity() is null once the fragment has been detached, so
                                // the screen switch is skipped if the reply arrives after that.
                                MainActivity main = (MainActivity) getActivity();
                                if (main != null) {
                                    main.setFragment(2, "", "");
                                }
                            }else
                            {
                                Snackbar.make(v, ""+response.getString("err"), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // This runs in finally so that the progress dialog closes even when
                            // reading the reply throws.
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
                // The policy has a zero initial timeout and a negative retry count, so Volley
                // makes the single attempt and does not retry after a failure.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
                queue.add(jsObjRequest);

            }else
            {
                Snackbar.make(v, "Ingresar un email correcto!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }

    }

}
