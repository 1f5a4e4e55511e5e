/*
 * Inflates the fragment_crop layout, keeps the activity's drawer_layout in a field, and sets the
 * toolbar title to the app name. exit starts at 0, and setExit sets it to 1.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class CropFragment extends Fragment {

    Context ctx;
    int exit =0;

    public CropFragment() {
        // Required empty public constructor
    }

    public void setExit() {
        exit=1;
    }
    DrawerLayout drawer = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ctx = getActivity();
        View llMain = inflater.inflate(R.layout.fragment_crop, container, false);

        drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        TextView txvmain = (TextView) getActivity().findViewById(R.id.toolbar_title);
        // The title is reset to app_name each time the view is created, replacing any title
        // another fragment left behind.
        txvmain.setText(ctx.getResources().getString(R.string.app_name));

        ctx = getActivity();

        // Inflate the layout for this fragment
        return llMain;
    }

}
