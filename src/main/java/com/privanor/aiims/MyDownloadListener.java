/*
 * Hands each WebView download to the system DownloadManager, saving it under the app's external
 * files directory with the page's cookies attached. For each download it registers a completion
 * receiver, then enqueues the request and keeps its ID in a field the receiver compares against,
 * setting the static isCompleted flag when that download finishes.
 */
package com.privanor.aiims;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyDownloadListener  implements DownloadListener {

    static boolean isCompleted = false;
    private Context mContext;
    private DownloadManager mDownloadManager;
    private long mDownloadedFileID;
    private DownloadManager.Request mRequest;
    public MyDownloadListener(Context context) {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                if (mDownloadedFileID != -1 && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == mDownloadedFileID) {
                    isCompleted = true;
                    mDownloadedFileID = -1;
                }
                // Once the download is handled, every receiver registered for it goes.
                if (mDownloadedFileID == -1)
                    mContext.unregisterReceiver(this);
            }
        };
        mContext.registerReceiver(onComplete,	new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mRequest =new DownloadManager.Request(Uri.parse(url));
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        mRequest.setMimeType(mimetype);
        String cookie = CookieManager.getInstance().getCookie(url);
        // Sends the WebView's cookies for this URL, so the download request carries the same
        // session as the page.
        mRequest.addRequestHeader("Cookie", cookie);


        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // A quoted filename in the content disposition overrides the guess: for attachment;
        // filename="report.pdf" the match is report.pdf.
        Pattern regex =	Pattern.compile("(?<=filename=\").*?(?=\")");
        Matcher regexMatcher = regex.matcher(contentDisposition == null ? "" : contentDisposition);
        if (regexMatcher.find()) {
            filename =  regexMatcher.group();
        }
        File mediaStorageDir = mContext.getExternalFilesDir(".MyDirName");
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("App", "failed to create directory");
            }}
        String baseName = new File(filename).getName();
        // Drops the last four characters, then adds "appended", the current appendId and ".pdf":
        // report.pdf with appendId 3 gives reportappended3.pdf, and a name under four characters
        // leaves an empty base.
        String newname = baseName.substring(0, Math.max(0, baseName.length()-4)) + "appended" + WebsiteWebviewActivity.appendId + ".pdf";
        mRequest.setDestinationInExternalFilesDir(mContext, ".MyDirName", newname);
        mRequest.setTitle(filename);
        // The receiver was registered before this point, and it compares each completion
        // broadcast's ID against the one stored here.
        mDownloadedFileID =	mDownloadManager.enqueue(mRequest);
    }
}
