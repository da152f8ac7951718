/*
 * Shows a fragment whose layout holds a WebView loaded with an HTML page bundled in the app's
 * assets.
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

public class AboutSIPFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_* attributes on the inflated root element are not applied;
		// the fragment manager attaches the view afterwards.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_aboutsip_layout, null);
	    WebView webView = (WebView)layout.findViewById(R.id.about_webview);
        webView.loadUrl("file:///android_asset/about_dratevia.html");

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}



}
