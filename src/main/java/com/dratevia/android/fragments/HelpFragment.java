/*
 * Shows a help page by loading a bundled HTML asset into a WebView inside the inflated layout.
 */
package com.dratevia.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dratevia.android.R;

public class HelpFragment extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.fragment_help_layout, null);




        WebView webView = (WebView) rlContainer.findViewById(R.id.about_webview);
        webView.loadUrl("file:///android_asset/dcloud_help.html");

        return rlContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
