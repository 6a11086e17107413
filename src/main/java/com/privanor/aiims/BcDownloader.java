/*
 * Starts a background file download through Android's DownloadManager and saves the file in the
 * app's external files directory. The file name comes from static fields of
 * WebsiteWebviewActivity. Each call registers a completion receiver, builds a fresh request and
 * enqueues it. The receiver resets the stored download ID and then unregisters itself.
 */
package com.privanor.aiims;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

public class BcDownloader
{
    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * Holds the ID that enqueue returns; the completion receiver sets it to -1 once a download
     * finishes.
     */
    private long mDownloadedFileID;
    private DownloadManager.Request mRequest;
    public BcDownloader(Context context)
    {
        this.mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }


    public void onDownloadStart(String url)
    {
        // A new receiver is registered on every call; it unregisters itself at the first completion.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                if(mDownloadedFileID != -1) {

                    mDownloadedFileID = -1;

                }
                mContext.unregisterReceiver(this);

            }
        };
        //register receiver for when the download is complete
        mContext.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // A new request is built on each call, so the field only ever refers to the most recent
        // download.
        mRequest = new DownloadManager.Request(Uri.parse(url));
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        String regex = "(?<=filename=\").*?(?=\")";
        Pattern patt = Pattern.compile(regex);
        // A failed mkdirs is only logged, and the download is enqueued anyway.
        File mediaStorageDir = mContext.getExternalFilesDir(".MyDirName");
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("App", "failed to create directory");
            }
        }
        mRequest.setTitle("Downloading File");
        // The extension is removed before a fixed suffix is added back. For example, paperName
        // "Notes.PDF" with appendId 3 gives "Notesappended3.pdf". Mixed-case forms such as ".Pdf"
        // are not removed.
        String title = WebsiteWebviewActivity.paperName.replace(".pdf","").replace(".PDF","");
        mRequest.setDestinationInExternalFilesDir(mContext, ".MyDirName", title+"appended"+WebsiteWebviewActivity.appendId+".pdf");
        // enqueue returns at once with the new ID while the system runs the download in the
        // background.
        mDownloadedFileID = mDownloadManager.enqueue(mRequest);
    }


}
