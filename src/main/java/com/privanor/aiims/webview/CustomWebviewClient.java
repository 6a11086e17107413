/*
 * WebViewClient subclass that adds nothing and behaves like its base class.
 */
package com.privanor.aiims.webview;

import android.webkit.WebViewClient;

public class CustomWebviewClient extends WebViewClient {

}
