/*
 * Inflates the same fragment_box layout that BoxFragment uses and returns it as the fragment's
 * view, without starting any request. It also looks up the activity's drawer_layout during
 * creation. The button and dialog fields are not assigned in the shown code.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class FacewodFragment extends Fragment {

    Context ctx;
    Button btn;
    Button btn2;
    MaterialDialog whait;

    public FacewodFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        View llMain = inflater.inflate(R.layout.fragment_box, container, false);
        DrawerLayout drawer = null;
        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        return llMain;
    }
}
