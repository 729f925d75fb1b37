/*
 * Chrome client whose alert hook only defers to the default, so JavaScript alerts behave as in a
 * plain WebView.
 */
package ru.dorberio.allosetia.advertisement.add_ad;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
