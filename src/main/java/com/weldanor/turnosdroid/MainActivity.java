/*
 * Hosts every screen in R.id.fragment under a toolbar and navigation drawer. onCreate restores the
 * drawer header and the check-in item from the "def" preferences that LoginFragment writes. It
 * then asks apiapp/islogin whether the session is live and opens the main screen or the login
 * screen from the reply. Drawer items and the shown fragments change screens through setFragment
 * and its numeric codes, and no transaction is put on the back stack.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {
    private MenuItem Blogitem;
    Context ctx;
    MaterialDialog whait;
    String username = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font configured in onCreate to
        // inflated text views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle drives the toolbar's drawer icon, and syncState matches that icon to the
        // drawer's current open state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // The action bar title is left empty because the fragments write their titles into the
        // toolbar_title view instead.
        getSupportActionBar().setTitle("");

        SharedPreferences settings = getApplicationContext().getSharedPreferences("def", MODE_PRIVATE);



        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        CircleImageView circleImageView = (CircleImageView) headerLayout.findViewById(R.id.circle_image);

        // MyFit is shown only when the myfit string resource is exactly "1"; otherwise the item
        // keeps the visibility its menu resource gives it.
        if (getResources().getString(R.string.myfit).compareTo("1")==0){
            navigationView.getMenu().findItem(R.id.MyFit).setVisible(true);
        }

        // The header is filled only when the stored ide equals this build's empresa_id, which
        // LoginFragment writes on login and blanks on logout.
        if (settings.getString("ide","").compareTo(getResources().getString(R.string.empresa_id)) == 0) {

            TextView fullname = (TextView) headerLayout.findViewById(R.id.fullname);
            fullname.setText(settings.getString("fullname", ""));

            TextView username = (TextView) headerLayout.findViewById(R.id.username);
            username.setText(settings.getString("username", ""));

            String avatar = settings.getString("avatar", "");


            // Any stored role other than the text "0" shows check-in. A missing key defaults to
            // "0" and leaves the item as the menu resource sets it.
            if (settings.getString("role", "0").compareTo("0")!=0){
                navigationView.getMenu().findItem(R.id.checkin).setVisible(true);
            }
        }
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Stackyard.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );


        ctx =this;

        // Shown before the islogin check and dismissed on both the response path and the error path.
        whait = new MaterialDialog.Builder(this)
                .title("Conectando....")
                .content("")
                .progress(true, 0).show();

           // A new Volley queue is built for this one request. The reply callbacks run on the main
           // thread after onCreate has returned.
           RequestQueue requestQueue = Volley.newRequestQueue(this);

           String url =  new ToolUrl().geturl(ctx) + "apiapp/islogin";

           CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.GET, url, ctx, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println(response);
                        // r starts at 0, so only an explicit ok of false sends the user to login
                        // (code 2), and a reply without a readable ok still opens MainFragment.
                        // Example: {"ok":true} gives 0, {"ok":false} gives 2, and {} throws and
                        // keeps 0.
                        int r = 0 ;
                        try {
                            if (!response.getBoolean("ok")) {

                                r = 2;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setFragment(r,"","");

                        whait.dismiss();
                      }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new MaterialDialog.Builder(ctx)
                                .title("Info")
                                .content(getResources().getString(R.string.sinconexion))
                                .show();
                        // Without a reply the session cannot be confirmed, so the login screen is
                        // shown beneath the no-connection dialog.
                        setFragment(2,"","");
                        whait.dismiss();

                    }
                });
        requestQueue.add(jsonObjectRequest);




    }


    @Override
    public void onBackPressed() {
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back opens the drawer when it is closed. Only with the drawer open does it reach the
        // default handling, which, with no back stack entries from setFragment, leaves the
        // activity.
        if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

       // Each item maps to one setFragment code. An unmatched id changes nothing, but the drawer
       // still closes and the item is reported as handled.
       if     (id == R.id.Reserva) {
            setFragment(0,"","");
        }else if (id == R.id.Turnos) {
            setFragment(3,"","");

        }else if (id == R.id.Abonos) {
            setFragment(4,"","");

        }else if (id == R.id.MyFit) {
            setFragment(7,"","");

        }else if (id == R.id.Wod) {
            setFragment(5,"","");
        }
       else if (id == R.id.Mensajes) {
           setFragment(13,"","");
       } else if (id == R.id.Cerrar) {
           // Code 22 is the logout path: it builds a LoginFragment with setExit so that its view
           // sends the logout request.
           setFragment(22,"","");
       }
       else if (id == R.id.cuenta) {
           setFragment(12,"","");
       }
       else if (id == R.id.checkin) {
           setFragment(14,"","");
       }

       DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Swaps the content of R.id.fragment by code. agenda and agendatxt are used only by code 1. An
     * unlisted code commits an empty transaction. A commit after state was saved still shows the
     * screen; any exception is swallowed and leaves the current screen.
     */
    public void setFragment(int p, String agenda, String agendatxt){

        try{
            // The transaction is not added to the back stack, so each replace drops the previous
            // fragment.
            FragmentTransaction tilFragMan = getSupportFragmentManager().beginTransaction();

            switch(p){

                case 13:
                    tilFragMan.replace(R.id.fragment, new msgFragment());

                    break;

                case 0:
                    tilFragMan.replace(R.id.fragment, new MainFragment());
                    break;

                case 7:
                    tilFragMan.replace(R.id.fragment, new MyfitFragment());
                    break;


                case 1:

                    ReservaFragment rfrag = new ReservaFragment();
                    rfrag.setagenda(agenda);
                    rfrag.setAgendatxt(agendatxt);

                    tilFragMan.replace(R.id.fragment, rfrag);
                    break;
                case 2:
                    tilFragMan.replace(R.id.fragment, new LoginFragment());
                    break;
                case 3:
                    tilFragMan.replace(R.id.fragment, new LTurnosFragment());
                    break;
                case 4:
                    tilFragMan.replace(R.id.fragment, new AbonosFragment());
                    break;
                case 5:
                    tilFragMan.replace(R.id.fragment, new WodFragment());

                    break;
                case 6:
                    tilFragMan.replace(R.id.fragment, new BoxFragment());

                    break;
                case 9:
                    tilFragMan.replace(R.id.fragment, new FichaFragment());

                    break;

                case 14:
                    tilFragMan.replace(R.id.fragment, new chkinFragment());
                    break;


                case 11:
                    tilFragMan.replace(R.id.fragment, new RecPassFragment());

                    break;

                case 12:
                    tilFragMan.replace(R.id.fragment, new CropFragment());

                    break;

                case 10:
                    tilFragMan.replace(R.id.fragment, new NewUserFragment());

                    break;

                case 99:
                    tilFragMan.replace(R.id.fragment, new ProxFragment());
                    break;
                case 22:
                    LoginFragment lg = new LoginFragment();
                    // setExit must run before the commit because LoginFragment checks exit when
                    // its view is created.
                    lg.setExit();
                    tilFragMan.replace(R.id.fragment, lg);
                    break;


            }
            tilFragMan.commitAllowingStateLoss();
        } catch (Exception e) {}
    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
