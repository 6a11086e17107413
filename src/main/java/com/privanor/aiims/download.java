/*
 * Downloads one Drive file, whose id arrives in the "epuzzle" extra, into the app's external
 * ".MyDirName" folder and then opens it. onCreate asks for a file name in a dialog; OK builds
 * "<name>appended<id>.pdf" and starts DownloadTask, while Cancel returns to
 * WebsiteWebviewActivity. DownloadTask holds a partial wake lock and a progress dialog during the
 * HTTP GET, writes the body to the file, and on success logs analytics and opens PdfviewSlide with
 * the file name. An error message returned by doInBackground is shown as a toast and the activity
 * stays open.
 */
package com.privanor.aiims;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class download extends AppCompatActivity {

    String driveKey;
    String downloadUrl;
    ProgressDialog mProgressDialog;
    Tracker mTracker;
    private String fileName = "";
    @Override
    public void onBackPressed()
    {
        // Back leaves the download screen for pdfList.
        Log.i("download Exiting","");
        Intent mainIntent = new Intent(download.this, pdfList.class);
        download.this.startActivity(mainIntent);
        download.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w4);
        setTitle("Past Year Papers");
        Intent intent=getIntent();
        // getExtras() is assumed to be present, with the Drive id under "epuzzle".
        driveKey=intent.getExtras().getString("epuzzle");

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();

        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Downloads by Drive")
                .setAction("D_" + getResources().getString(R.string.app_name))
                .build());
        // Starts indeterminate and not cancelable; onProgressUpdate switches it to a 0 to 100 bar.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Download Progress...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        final DownloadTask downloadTask = new DownloadTask(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter PDF Name");
        builder.setCancelable(false);

        // Set up the input

        final EditText input = new EditText(this);

        // Plain text input without suggestions

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        builder.setView(input);

        // Set up the buttons

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                fileName = input.getText().toString();
                // This "appended" format is what WebsiteWebviewActivity splits on to find an
                // existing copy; entering "Paper1" for id "abc" gives "Paper1appendedabc.pdf".
                fileName = fileName + "appended" + driveKey + ".pdf";
                // doInBackground builds its URL from driveKey and does not read this argument.
                downloadTask.execute("the url to the file you want to download");

            }

        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                Intent mainIntent = new Intent(download.this, WebsiteWebviewActivity.class);
                download.this.startActivity(mainIntent);
                download.this.finish();
                dialog.cancel();
            }

        });

        builder.show();

    }


    /**
     * Returns null on success or a message on failure, and onPostExecute branches on that.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            TrafficStats.setThreadStatsTag(0xF00D);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // The wake lock acquired here is released only in onPostExecute.
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            // A non-null result is an error text, so the success event and the viewer are skipped.
            if (result != null)
                Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
            if (result != null)
                return;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Downloads")
                    .setAction("Downloaded")
                    .build());

            Intent i=new Intent(download.this,PdfviewSlide.class);
            i.putExtra("epuzzle",fileName);
            download.this.startActivity(i);
            download.this.finish();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                driveKey.split("/");
               downloadUrl="https://drive.google.com/uc?export=download&id="+driveKey;
                Log.i("download Link Generated",downloadUrl);

                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Read timeout of 10 s and connect timeout of 15 s; exceeding either throws and is
                // returned as its toString() text.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
               connection.setRequestProperty("User-agent", System.getProperty("http.agent"));


                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // download the file
                input = connection.getInputStream();
                File mediaStorageDir = context.getExternalFilesDir(".MyDirName");
                if (! mediaStorageDir.exists()){
                    if (! mediaStorageDir.mkdirs()){
                        Log.d("App", "failed to create directory");
                        return "failed to create directory";
                    }
                }
                // The user-typed name goes into the path, so the canonical check below rejects
                // names such as "../x" that would resolve outside ".MyDirName".
                File outputFile = new File(context.getExternalFilesDir("")+ "/.MyDirName/"+fileName);
                String baseDirPath = mediaStorageDir.getCanonicalPath() + File.separator;
                if (!outputFile.getCanonicalPath().startsWith(baseDirPath)) {
                    return "Invalid file name";
                }
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // A cancelled task returns here; AsyncTask then calls onCancelled, not
                        // onPostExecute, so the partial file remains.
                        return null;
                    }
                    output.write(data, 0, count);
                }
                output.close();
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Runs on every exit, including the early returns above, so streams and the
                // connection are always closed.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }
}
