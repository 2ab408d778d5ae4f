/*
 * Either shows a URL in an NLWebView or hands it to an external browser and closes the hosting
 * activity. The factory methods store the URL, the external flag and an optional JavaScript
 * interface with its name in the arguments bundle. onActivityCreated reads them back after
 * onViewCreated has found the web view, and it decides between the two modes.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.android.nlwidgetkit.webview.NLWebView;
import com.garlavo.engine.ui.fragment.BaseFragment;

import java.io.Serializable;

public class BrowserFragment extends BaseFragment {

    NLWebView webView;

    public static BrowserFragment newInstance(String url, boolean needOpenInBrowser) {
        // Passes no JavaScript interface, so no interface keys are written to the arguments.
        return newInstanceWithJsInterface(url, null, null, needOpenInBrowser);
    }

    public static BrowserFragment newInstanceWithJsInterface(String url, Serializable jsInterface, String jsName,
            boolean needOpenInBrowser) {
        Bundle args = new Bundle();
        args.putString("key.webview.url", url);
        args.putBoolean("key.webview.open.in.ext.browser", needOpenInBrowser);
        // The name is stored only together with an interface, so a name alone is never saved.
        if (jsInterface != null) {
            args.putSerializable("webview.key.js.interface", jsInterface);
            args.putString("webview.key.js.name", jsName);
        }
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments nothing is loaded, and the web view stays empty.
        if (args != null) {
            String url = args.getString("key.webview.url");
            boolean needOpenInBrowser = args.getBoolean("key.webview.open.in.ext.browser");
            if (needOpenInBrowser) {
                webView.openInBrowser(url);
                // In external mode the host activity is finished right after the URL is handed
                // off, so the host closes instead of showing an empty web view.
                getActivity().finish();
            } else {
                Serializable jsInterface = args.getSerializable("webview.key.js.interface");
                String jsName = args.getString("webview.key.js.name");
                // The interface is registered only when both the object and a non-empty name
                // exist, and before loadPage, so the page can reach it as it loads.
                if (jsInterface != null && !TextUtils.isEmpty(jsName)) {
                    webView.addJsInterface(jsInterface, jsName);
                }
                webView.loadPage(url);
            }
        }
    }
}
