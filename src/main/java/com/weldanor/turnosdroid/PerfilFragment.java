/*
 * Shows the fragment_box layout with nothing bound to it. onCreateView records the host activity
 * as ctx, looks up the activity's drawer and returns the inflated view; the button and dialog
 * fields are not assigned here.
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

import com.afollestad.materialdialogs.MaterialDialog;

public class PerfilFragment extends Fragment {
    Context ctx;
    MaterialDialog whait;
    Button btn;
    Button btn2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx=this.getActivity();
        View view = inflater.inflate(R.layout.fragment_box, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        return view;
    }
}
