/*
 * WebChromeClient subclass that adds nothing and behaves like its base class.
 */
package com.privanor.aiims.webview;

import android.webkit.WebChromeClient;

public class CustomWebChromeClient extends WebChromeClient{

}
