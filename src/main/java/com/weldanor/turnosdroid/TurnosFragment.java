/*
 * When the view is created, fetches "agendas" through ClientApi.getWithCookie and walks the
 * entries of the reply's "A" object, reading each entry's "Agenda" object. A 401 failure with a
 * text body calls MainActivity.setFragment with index 2, the same index the password-recovery form
 * moves to after success. Any other failure shows the no-connection dialog.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TurnosFragment extends Fragment {
    Button btn;
    Button btn2;
    Context ctx;
    // Constructor
    public TurnosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        final View view = inflater.inflate(R.layout.fragment_turnos, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The request runs asynchronously, so the view is returned before any callback fires. The
        // callbacks reach the inflated layout through the final view.
        ClientApi.getWithCookie(ctx,"agendas",new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    LinearLayout lyt = (LinearLayout) view.findViewById(R.id.lyt);
                    // Each key of "A" names one entry whose "Agenda" object is read. A missing key
                    // throws and is caught below.
                    Iterator<String> keys = response.getJSONObject("A").keys();
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        JSONObject entry = response.getJSONObject("A").getJSONObject(key);
                        JSONObject agenda = entry.getJSONObject("Agenda");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This overload handles failures whose body parsed as JSON, and it shows the
            // no-connection dialog whatever the status.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                new MaterialDialog.Builder(ctx)
                        .title("Info")
                        .content(getResources().getString(R.string.sinconexion))
                        .show();

            }

            @Override
            public void onFailure(int statusCode, Header[]headers, String res,Throwable t) {
                // Only a 401 leads to the screen switch. getActivity() is null after detach, and
                // in that case nothing happens.
                if(statusCode==401){
                    MainActivity main = (MainActivity) getActivity();
                    if (main != null) {
                        main.setFragment(2,"","");
                    }
                }else {
                    new MaterialDialog.Builder(ctx)
                            .title("Info")
                            .content(getResources().getString(R.string.sinconexion))
                            .show();

                }
            }
        });
        return view;
    }
}
