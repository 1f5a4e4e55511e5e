/*
 * Shows the fragment_prox layout without binding any data. onCreateView keeps the host activity as
 * ctx, looks up the activity's drawer and returns the inflated view; the adapter and dialog fields
 * are not set here.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

public class ProxFragment extends Fragment {

    Context ctx;
    MaterialDialog whait;
    MyAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx=this.getActivity();
        View view = inflater.inflate(R.layout.fragment_prox, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        return view;
    }

}
