/*
 * Shows the bundled licenses HTML asset in a transparent WebView and sets the action bar title;
 * the host must be an AppCompatActivity with a support action bar.
 */
package com.elremex.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elremex.musicplayer.R;

public class LicensesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_licenses, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.licenses));
        WebView licensesWebView = (WebView) v.findViewById(R.id.licenses_webview);
        // Both the background color and the background drawable's alpha are cleared, so the layout
        // behind the page shows through.
        licensesWebView.setBackgroundColor(0x00000000);
        licensesWebView.getBackground().setAlpha(0);
        licensesWebView.loadUrl("file:///android_asset/licenses.html");
        return v;
    }
}
