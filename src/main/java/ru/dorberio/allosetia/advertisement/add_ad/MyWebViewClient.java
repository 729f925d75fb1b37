/*
 * WebView client that keeps the hosting activity and only runs default behaviour on page finish;
 * setting it keeps link navigation inside the WebView.
 */
package ru.dorberio.allosetia.advertisement.add_ad;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    Activity activity;

    public MyWebViewClient(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
