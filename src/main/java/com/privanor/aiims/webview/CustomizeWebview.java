package com.privanor.aiims.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privanor.aiims.MyDownloadListener;
import com.privanor.aiims.WebsiteWebviewActivity;

/**
 * Sets up a screen's WebView: JavaScript, the app's user agent, the given clients, and downloads
 * started inside a page.
 */
public class CustomizeWebview {
    /**
     * All the work happens in the constructor and no state is kept. The user agent is read once,
     * here, so a later change to WebsiteWebviewActivity.userAgent does not reach a view already
     * set up.
     */
    public CustomizeWebview(Context context, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(WebsiteWebviewActivity.userAgent);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setDownloadListener(new MyDownloadListener(context));
    }
}
