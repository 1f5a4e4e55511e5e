/*
 * Inflates the fragment_box layout and sets the shared toolbar title to the app name; MainActivity
 * shows this screen for code 9, and onClick has an empty body.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class FichaFragment extends Fragment implements View.OnClickListener {

    Context ctx;
    Button btn;
    int exit =0;
    EditText user;
    EditText pass;
    CheckBox chk;
    MaterialDialog  whait;
    DrawerLayout drawer = null;
    TextView passtxt;
    private String avatar;



    public FichaFragment() {}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_box, container, false);
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // toolbar_title and drawer_layout belong to the hosting activity, not to rootView, so they
        // are looked up through getActivity(), which is set while onCreateView runs.
        TextView tx = (TextView) getActivity().findViewById(R.id.toolbar_title);
        tx.setText(ctx.getResources().getString(R.string.app_name));



        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
