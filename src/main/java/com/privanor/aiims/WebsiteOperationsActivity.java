/*
 * Shows a web page inside the drawer screen. After NavigationDrawer builds the drawer, this
 * inflates the web view layout into the content container. It wraps the view with custom clients,
 * whose progress callback moves the progress bar, and loads the URL passed in the "url" extra.
 */
package com.privanor.aiims;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privanor.aiims.webview.CustomWebChromeClient;
import com.privanor.aiims.webview.CustomWebviewClient;
import com.privanor.aiims.webview.CustomizeWebview;

public class WebsiteOperationsActivity extends NavigationDrawer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_website_operations, findViewById(R.id.content));
        WebView webview = findViewById(R.id.webview_operations);
        final ProgressBar progressBar = findViewById(R.id.progressBar2);

        new CustomizeWebview(getApplicationContext(), webview, new CustomWebviewClient(), new CustomWebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        webview.loadUrl(getIntent().getExtras().getString("url"));
    }
}
