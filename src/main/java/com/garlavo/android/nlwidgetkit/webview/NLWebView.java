package com.garlavo.android.nlwidgetkit.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;

/**
 * A web view that shows pages with scripts on and keeps their links inside itself, or hands a page
 * to the device's browser.
 */
public class NLWebView extends WebView {

    public NLWebView(Context context) {
        super(context);
    }

    public NLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Opens the URL in the device's browser instead of this view.
     */
    public void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Lets the page's scripts reach the object under the name.
     */
    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Serializable obj, String name) {
        addJavascriptInterface(obj, name);
    }

    /**
     * Turns on scripts and DOM storage and loads the URL; the links the page follows open here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPage(String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        loadUrl(url);
    }
}
