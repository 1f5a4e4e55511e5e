/*
 * Shows a web page inside the fragment. It sets the toolbar title and loads the url string
 * resource with "blog" appended into a WebView that has JavaScript and zoom enabled. A progress
 * dialog is shown around the load call.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class WodFragment extends Fragment {

    Button btn;
    Button btn2;
    Context ctx;
    MaterialDialog whait;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        TextView tv = (TextView)getActivity().findViewById(R.id.toolbar_title);
        tv.setText("Blog");
        final View view = inflater.inflate(R.layout.fragment_wod, container, false);
        DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        whait = new MaterialDialog.Builder(ctx)
                .title("")
                .content(getResources().getString(R.string.unmomento))
                .progress(true, 0)
                .show();

        // The base address comes from the url resource directly, not from ToolUrl.
        String urlx = getResources().getString(R.string.url);
        urlx= urlx+"blog";
        WebView mWebView = (WebView)view.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        mWebView.loadUrl(urlx);
        // loadUrl starts the load and returns at once, so the dialog closes right after the
        // request starts, not when the page finishes.
        whait.hide();



        return view;
    }
}
