/*
 * Serves as both the login screen and the logout step. If setExit was called before the view is
 * built, onCreateView posts to apiapp/logout and, on an ok reply, blanks the session keys in the
 * "def" preferences and the drawer header. In onClick, the login button posts the typed username
 * and password to apiapp/login, stores the returned user and fit data, updates the drawer and asks
 * MainActivity for the main screen. The other two buttons ask for the RecPassFragment and
 * NewUserFragment screens, and both requests share the whait progress dialog field.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    Context ctx;
    Button btn;
    private Button btnew,btrec;
    /**
     * Set to 1 only through setExit, and onCreateView reads it to decide whether to send the
     * logout request. Nothing here resets it, so each new view of the same instance sends logout
     * again.
     */
    int exit =0;
    EditText user;
    EditText pass;
    CheckBox chk;
    MaterialDialog  whait;
    DrawerLayout drawer = null;
    TextView passtxt;
    private String avatar;
    /**
     * Captured from the activity in onCreateView and used by the login reply to show or hide the
     * check-in item, so that reply relies on onCreateView having run first.
     */
    private NavigationView navigationView;



    public LoginFragment() {}

   /**
    * Must be called before the fragment's view is created, as MainActivity does for code 22; a
    * later call has no effect until the view is rebuilt.
    */
   public void setExit(){
         exit = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        View rootView;
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            TextView tx = (TextView) getActivity().findViewById(R.id.toolbar_title);
            tx.setText(ctx.getResources().getString(R.string.app_name));

            btn = (Button) rootView.findViewById(R.id.btn);
            btnew = (Button) rootView.findViewById(R.id.newuser);
            btrec = (Button) rootView.findViewById(R.id.btn_recovery);
            // passtxt and pass both refer to R.id.pass: passtxt is what the show-password checkbox
            // toggles, and pass is what login reads.
            passtxt = (TextView) rootView.findViewById(R.id.pass);
            chk = (CheckBox) rootView.findViewById(R.id.cbShowPwd);

            btn.setOnClickListener(this);
            btnew.setOnClickListener(this);
            btrec.setOnClickListener(this);

        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the field with the password transformation; checked swaps in
                // HideReturnsTransformationMethod, which shows the characters as plain text.
                if (!isChecked) {
                    passtxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else
                {
                    passtxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
            }
        });


            user = (EditText) rootView.findViewById(R.id.user);
            pass = (EditText) rootView.findViewById(R.id.pass);


        ctx=getActivity();

        // The logout request runs only for a fragment set up through setExit; a plain login screen
        // sends nothing here.
        if (exit ==1) {
            whait = new MaterialDialog.Builder(ctx)
                    .title(getResources().getString(R.string.cerrar))
                    .content(getResources().getString(R.string.unmomento))
                    .progress(true, 0).show();

            RequestQueue requestQueue = Volley.newRequestQueue(ctx);

            String url = new ToolUrl().geturl(ctx) +"apiapp/logout";


            JSONObject jsonn = new JSONObject();


            CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, ctx, jsonn,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.d("logger", response.toString());


                                // When ok is false, nothing is cleared and the finally block only
                                // hides the dialog, so the stored session stays as it was.
                                if (response.getBoolean("ok")) {
                                    String FILENAME = "def";

                                    SharedPreferences settings = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = settings.edit();

                                    // These keys are set to empty strings rather than removed, and
                                    // role becomes "0", which MainActivity reads as no check-in
                                    // item. ide is blanked too, and MainActivity fills the drawer
                                    // header from the preferences only when ide equals empresa_id.
                                    editor.putString("avisosrc" ,"");
                                    editor.putString("idu", "");
                                    editor.putString("avisoid", "");
                                    editor.putString("role", "0");
                                    editor.putString("fit", "");
                                    editor.putString("fit2", "");
                                    editor.putString("CAKEPHP", "");
                                    editor.putString("avisolink", "");
                                    editor.putString("ide", "");


                                    // The drawer is found again through ctx rather than the
                                    // navigationView field. The null checks let the reply finish
                                    // even when the view or its header is absent.
                                    NavigationView navigationView = (NavigationView) ((FragmentActivity) ctx).findViewById(R.id.nav_view);

                                    if (navigationView != null) {
                                        View headerLayout = navigationView.getHeaderView(0); // 0-index header
                                        if (headerLayout != null) {
                                            TextView fullname = (TextView) headerLayout.findViewById(R.id.fullname);
                                            fullname.setText("");

                                            TextView username = (TextView) headerLayout.findViewById(R.id.username);
                                            username.setText("");

                                            CircleImageView circleImageView = (CircleImageView) headerLayout.findViewById(R.id.circle_image);
                                            // INVISIBLE keeps the avatar's space in the header
                                            // layout, unlike GONE.
                                            circleImageView.setVisibility(View.INVISIBLE);

                                        }

                                    }
                                    editor.commit();
                                    whait.hide();

                                }

                            } catch (JSONException e) {
                                // A reply without a boolean ok lands here; nothing is cleared and
                                // no message is shown beyond the stack trace.
                                e.printStackTrace();
                            } finally {

                                whait.hide();

                            }
                        }
                    },

                    new Response.ErrorListener() {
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
            requestQueue.add(jsonObjectRequest);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both fields before any button is handled, so it also closes
        // when moving to the recovery or new-user screens.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);


        MainActivity mainActivity = (MainActivity) getActivity();

        switch(v.getId()){
            case R.id.btn:


        // Replaces any earlier whait dialog. It is hidden in the finally block of the reply or in
        // the error handler.
        whait = new MaterialDialog.Builder(ctx)
                .title("Conectando....")
                .content("")
                .progress(true, 0).show();

        RequestQueue requestQueue = Volley.newRequestQueue(ctx);

        String url = new ToolUrl().geturl(ctx) +"apiapp/login";


        JSONObject jsonn = new JSONObject();


                // put with a non-null name and string values does not throw here, so the request
                // always carries both fields; empty fields are sent as empty strings.
                try {

                    jsonn.put("username",user.getText().toString());
                    jsonn.put("password",pass.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, ctx, jsonn,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            Log.d("logger", response.toString());


                            if (response.getBoolean("ok")) {
                                // The same "def" file is read by MainActivity on start and blanked
                                // by the logout branch above.
                                String FILENAME = "def";

                                SharedPreferences settings = ctx.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
                                // user and myfit must both be objects. If either one, or any field
                                // read before commit, is missing, the JSONException skips the
                                // commit, so stored values stay untouched and the connection
                                // snackbar is shown.
                                JSONObject jsonObject = response.getJSONObject("user");
                                JSONObject jsonFit = response.getJSONObject("myfit");
                                SharedPreferences.Editor editor = settings.edit();

                                avatar = "";

                                editor.putString("username", jsonObject.getString("username"));
                                // role is put twice under one key in the same edit, and the later
                                // putString is what gets stored. This matches MainActivity's
                                // getString("role", "0").
                                editor.putInt("role", jsonObject.getInt("role"));
                                editor.putString("role", jsonObject.getString("role"));
                                editor.putString("idu", jsonObject.getString("id"));
                                // get(...).toString() accepts any value type, so a JSON null
                                // becomes the text "null", while a key missing from myfit throws.
                                editor.putString("fit", jsonFit.get("0").toString());
                                editor.putString("fit2", jsonFit.get("1").toString());
                                editor.putString("fitu", jsonFit.get("2").toString());
                                editor.putString("fullname", jsonObject.getString("fullname"));
                                // This branch always stores avatar as an empty string, overwriting
                                // any earlier value.
                                editor.putString("avatar", avatar);
                                // ide records this build's empresa_id, and MainActivity fills the
                                // drawer header from these preferences only when ide matches that
                                // resource.
                                editor.putString("ide",ctx.getResources().getString(R.string.empresa_id));
                                editor.commit();

                                // Check-in is shown for a role above 0 and hidden otherwise. Its
                                // visibility persists in the shared drawer menu.
                                navigationView.getMenu().findItem(R.id.checkin).setVisible(jsonObject.getInt("role") > 0);

                                // activity is null if the fragment was detached before the reply
                                // arrived. The header update is then skipped, but the preferences
                                // are already committed.
                                FragmentActivity activity = getActivity();

                                if (activity != null) {

                                    View headerLayout = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
                                    TextView fullname = (TextView) headerLayout.findViewById(R.id.fullname);
                                    fullname.setText(jsonObject.getString("fullname"));

                                    TextView username = (TextView) headerLayout.findViewById(R.id.username);
                                    username.setText(jsonObject.getString("username"));

                                    // The avatar view is looked up but left as it is, so an
                                    // INVISIBLE state set by an earlier logout stays.
                                    CircleImageView circleImageView = (CircleImageView) headerLayout.findViewById(R.id.circle_image);

                                }

                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    // Code 0 swaps in MainFragment. The toast below uses ctx, so
                                    // it is shown even when getActivity() returned null.
                                    mainActivity.setFragment(0, "", "");
                                }
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.ingresando), Toast.LENGTH_SHORT).show();

                            } else {
                                // v is the clicked login button, so the snackbar anchors to its
                                // view hierarchy. A missing err field throws into the catch below.
                                Snackbar.make(v, ""+response.getString("err"), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shown for any JSONException in the reply, including a missing ok,
                            // user, myfit or err field, not only for connection problems.
                            Snackbar.make(v, "Error al ingresar, revisar conexi\u00f3n", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } finally {

                            whait.hide();

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(error.getMessage());

                        // Volley failures such as timeouts or HTTP error statuses end here with a
                        // dialog instead of the snackbar.
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(ctx.getResources().getString(R.string.sinconexion))
                                .show();
                        whait.hide();

                    }
                });
        requestQueue.add(jsonObjectRequest);

                break;

            case R.id.btn_recovery:


                // Code 11 swaps in RecPassFragment and code 10 swaps in NewUserFragment; the null
                // check skips navigation if the fragment is no longer attached.
                if (mainActivity != null) {
                    mainActivity.setFragment(11, "", "");
                }


                break;

            case R.id.newuser:


                if (mainActivity != null) {
                    mainActivity.setFragment(10, "", "");
                }


                break;

        }

    }
}
