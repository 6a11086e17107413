/*
 * Hosts the app's main WebView, which browses a remote site of folders and paper pages. onCreate
 * loads the saved user profile, builds the user agent, picks the start URL from a string resource
 * or a deep link, and loads the newest entry of the static history list. The WebViewClient records
 * each new folder page in history and analytics. When a pdfView page finishes loading, it takes
 * the Drive id and name from the query, searches earlier downloads for a matching file, and either
 * opens it in PdfviewSlide or, once storage permissions are settled, queues it with BcDownloader.
 * Back presses step back through history and show a rate dialog at the root page.
 */
package com.privanor.aiims;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privanor.StaticValueHolder;
import com.privanor.aiims.webview.CustomWebChromeClient;
import com.privanor.aiims.webview.CustomWebviewClient;
import com.privanor.aiims.webview.CustomizeWebview;
import com.privanor.util.JsonProvider;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebsiteWebviewActivity extends NavigationDrawer {

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String TAG = "LandingPageActivity";

    /**
     * Drive id that permissionForAndroidM and onRequestPermissionsResult append to the download
     * URL; onPageFinished sets it just before asking for permissions.
     */
    public static String appendId;
    /** User agent built from app resources and the user profile. **/
    public static String userAgent = "";
    /** Drive id of the currently opened pdf. */
    public static String currentDriveKey = "";

    static String paperName = "NameNotProvided";
    /**
     * Lazily matches everything up to the first ".in/", ".io/", ".com/" or four-digit port plus
     * slash, so replacing it with "" removes scheme and host; a URL on a .com host ending in
     * "/Notes%20A/" becomes "Notes%20A/".
     */
    static String domainPrefixRegex = ".*?(\\.in|\\.io|\\.com|:\\d{4})\\/";
    /**
     * Static, so it outlives this activity instance; the last element is the page shown, and
     * onCreate seeds it only while it is empty.
     */
    static ArrayList<String> history = new ArrayList<String>();
    /**
     * Only incremented, in onBackPressed.
     */
    static int backPressCount = 0;
    /**
     * Becomes 1 after the first onCreate in the process; it limits the "Open" analytics event to
     * one per process and decides whether the offline toast is shown.
     */
    public static int isActive = 0;
    static String url = "";


     BcDownloader bcDownloader ;

    private AdView mAdView;
    private ProgressBar progressBar;
    private WebView mWebview;
    private LinearLayout llayout;
    ArrayList < String > paths = new ArrayList<String>();

    /**
     * Set to 1 when a local file matches the current Drive id; nothing in this class sets it back
     * to 0.
     */
    int isFileExist = 0;
    int ispdfFound = 0;
    String driveKey = "";
    String pdfName = "";

    /**
     * Runs when the storage prompt raised by permissionForAndroidM closes; it shows the same
     * notice and queues the same Drive download as the path that needs no prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Snackbar.make(findViewById(R.id.content) , "File Added to Download List" , Snackbar.LENGTH_LONG).show();
        bcDownloader.onDownloadStart("https://drive.google.com/uc?export=download&id=" + appendId);
    }

    /**
     * On API 23 and up, collects any storage permission not yet granted and asks for it, leaving
     * the download to onRequestPermissionsResult; below API 23, or with all granted, it starts the
     * download at once.
     */
    private void permissionForAndroidM(){
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){

            String[] allPermissionNeeded = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            List < String > permissionNeeded = new ArrayList<>();
            int result;
            for (String permission : allPermissionNeeded) {
                result = checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionNeeded.add(permission);
                }
            }

            // Returning here stops the download from being started twice.
            if (permissionNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionNeeded.toArray(new String[permissionNeeded.size()]),
                        0);
                return;
            }
        }
        Snackbar.make(findViewById(R.id.content) , "File Added to Download List" , Snackbar.LENGTH_LONG).show();
        bcDownloader.onDownloadStart("https://drive.google.com/uc?export=download&id=" + appendId);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives null and so false.
     */
    public boolean isOnline(Context c){

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater.inflate(R.layout.website_webview_activity,findViewById(R.id.content), true);

        /** Load user profile **/
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String currentString = sharedPreferences.getString("user", "");

        // The profile JSON is stored under key "user" in the "user" preferences, with "" when
        // nothing has been saved.
        StaticValueHolder.userProfile = JsonProvider.fromJson(currentString, StaticValueHolder.UserProfile.class);
        StaticValueHolder.userProfile.appPackageName = getPackageName();

        /** Initialize userAgent **/
        userAgent = getResources().getString(R.string.userAgent) + "-" + getApplicationContext().getPackageName() + "-" + StaticValueHolder.userProfile.email + "-" + getApplicationContext().getString(R.string.app_name).replaceAll("-", " ");

        try{

            // "NA" in the url resource means no default start page is configured.
            if(!getResources().getString(R.string.url).equals("NA")){
                this.url = getResources().getString(R.string.url);
            }

            // get the intent used to start this activity (deep link)
            Intent appLinkIntent = getIntent();
            // querying the intent will return its uri
            Uri appLinkData = appLinkIntent.getData();
            // With no deep link, getData returns null and the NullPointerException lands in the
            // catch below, so url keeps the resource value and no AppIndexing event is sent.
            this.url = new URL(appLinkData.toString()).toString();

            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();

            // more indepth events
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Opened With AppIndexing")
                    .setAction(this.url)
                    .build());
        }
        catch(Exception e){
            Log.e("Error" , "App Intent Logic" + e.toString());
        }

        // After 20 s, if there is still no connection, the toast is shown only while isActive is
        // 1, and the process is killed 10 s after that; a connection present at the 20 s check
        // cancels nothing further.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!isOnline(WebsiteWebviewActivity.this)){
                            Toast t = Toast.makeText(WebsiteWebviewActivity.this, "Network Not Available!! \nExiting App", Toast.LENGTH_LONG);
                            if (isActive == 1){
                                t.show();
                            }
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    }, 10000);

                        }
                    }
                }, 20000);


        // Setup downloader listener.
        bcDownloader = new BcDownloader(this);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(getApplicationInfo().loadLabel(getPackageManager()).toString());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // isActive is still 0 only on the first onCreate since the process started.
        if(isActive == 0){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Open")
                    .setAction("O_" + getApplicationInfo().loadLabel(getPackageManager()).toString())
                    .build());
        }
        isActive = 1;

        // Initialize webview.
        mWebview  = findViewById(R.id.webview);
        // Returning true for the two listed links keeps the WebView from loading them; every other
        // URL loads inside the WebView.
        CustomWebviewClient mWebViewClient = new CustomWebviewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url)
            {
                if (url.contains("https://goo.gl/wfzfjS") || url.contains("https://play.google.com/store/apps/details?id=com.privanor.paperbank")) {
                    return true;
                }
                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Paper pages and the request dashboard stay out of history, so back navigation
                // skips them.
                if (!url.contains("pdfView") && !url.contains("requestDashboard")) {
                    // A URL is added only if it differs from the last entry, so a reload or a
                    // repeated start does not duplicate it.
                    if (history.size() > 0 && !history.get(history.size() - 1).equals(url)) {
                        history.add(url);
                        // Example: a host followed by "/Notes%20A/" gives "Notes A/" as the event
                        // action.
                        String folderInDemand = url.replaceAll(domainPrefixRegex, "").replaceAll("%20", " ");
                        // Log the requested folder.
                        AnalyticsApplication application = (AnalyticsApplication) getApplication();
                        Tracker mTracker = application.getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Folder In Demand")
                                .setAction(folderInDemand)
                                .build());
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url){

                // A page titled "application error" is swapped for the same path on the
                // githubPageUrl host, since the regex replaces scheme and host with that resource.
                if (view.getTitle().toLowerCase().contains("application error") ){
                    String redirectUrl = getResources().getString(R.string.githubPageUrl);
                    redirectUrl = url.replaceAll(domainPrefixRegex, redirectUrl);
                    view.loadUrl(redirectUrl);
                }
                else {
                    super.onPageFinished(view, url);
                    if(url.contains("pdfView")){
                        ispdfFound = 1;
                        // The query is expected to look like
                        // "pdfView.html?id=<driveKey>&name=<paper name>".
                        String queryParam = "pdfView\\.html\\?id=";
                        // After the prefix up to "pdfView.html?id=" is removed, temp holds
                        // "<driveKey>&name=<name>".
                        String temp = url.replaceAll("(.*?"+ queryParam +")", "");
                        temp = temp.replaceAll("(.*?"+ queryParam +")", "");
                        // Splitting on "&name=" gives the id first and the encoded name second;
                        // the code expects "&name=" to be present.
                        driveKey = temp.split("&name=")[0];
                        WebsiteWebviewActivity.paperName = temp.split("&name=")[1].replaceAll("%20", " ");
                        WebsiteWebviewActivity.currentDriveKey = driveKey;
                        // download.java saves files in this same ".MyDirName" folder under the
                        // app's external files directory.
                        File f = getApplicationContext().getExternalFilesDir(".MyDirName/");
                        findDownloadedPdf(f, paths);
                        appendId = driveKey;

                        // Log the requested file.
                        AnalyticsApplication application = (AnalyticsApplication) getApplication();
                        Tracker mTracker = application.getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("File In Demand")
                                .setAction(driveKey)
                                .build());

                        // Saved names have the form "<name>appended<driveKey>.pdf";
                        // "Paper1appendedabc.pdf" splits into "Paper1" and "abc.pdf", and "abc"
                        // then matches driveKey "abc".
                        for (String path : paths) {
                            String[]  parsedId = path.split("appended");
                            if(parsedId.length >= 2 && parsedId[1].replace(".pdf", "").contains(driveKey)){
                                isFileExist = 1;
                                pdfName = path;
                                break;
                            }
                        }
                        // No local copy, so the file is queued for download once permissions
                        // allow.
                        if(isFileExist == 0){
                            permissionForAndroidM();
                        }
                        // A local copy exists, so it opens in the viewer and this activity
                        // finishes.
                        if(isFileExist == 1){
                            Intent i = new Intent(WebsiteWebviewActivity.this,PdfviewSlide.class);
                            i.putExtra("epuzzle", pdfName);
                            startActivity(i);
                            finish();
                        }

                    }
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // On a load error, the failing URL's path is reloaded on the githubPageUrl host,
                // with the same host rewrite as onPageFinished.
                String redirectUrl = getResources().getString(R.string.githubPageUrl);
                redirectUrl = failingUrl.replaceAll(domainPrefixRegex, redirectUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl(redirectUrl);
            }
        };

        // Passes page load progress (0 to 100) to the progress bar.
        CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // update the progress bar
                progressBar.setProgress(progress);
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        };

        // The instance is not kept; only the constructor call with the WebView and both clients is
        // made.
        new CustomizeWebview(getApplicationContext() , mWebview , mWebViewClient, customWebChromeClient);

        // Advertisement.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        progressBar = findViewById(R.id.progressBar2);
        progressBar.setBackgroundColor(Color.BLACK);


        // Falls back to the start url only when history is empty, so a recreated activity reopens
        // the last page visited.
        if (this.history.size() == 0){
            this.history.add(this.url);
        }
        // Load webview with the last page in history.
        mWebview.clearCache(true);
        mWebview.loadUrl(history.get(history.size() - 1));
    }
    /**
     * Walks dir recursively and adds only the file name, not the path, of each regular file whose
     * absolute path contains ".pdf", which is what the "appended" match in onPageFinished expects.
     */
    void findDownloadedPdf(File dir, ArrayList<String> paths) {
        File listFile[] = dir.listFiles();
        for (File file : listFile) {
            if (file.isDirectory()) {
                findDownloadedPdf(file, paths);
            }
            else {
                if(file.getAbsolutePath().contains(".pdf")){
                    if (file.isFile()) {
                        paths.add(file.getName());
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        {
            try {
                backPressCount++;

                String originalUrl = mWebview.getOriginalUrl();
                // By operator precedence this reads as null OR (neither pdfView.html nor
                // requestDashboard), so a page with no original URL counts as a history page.
                if (originalUrl == null || !originalUrl.contains("pdfView.html") && !originalUrl.contains("requestDashboard")) {
                    // At the root, meaning fewer than two entries or a last entry whose path
                    // equals the first entry's path, the rate dialog is shown instead of going
                    // back.
                    if (history.size() < 2 || history.get(history.size() - 1).replaceAll(domainPrefixRegex, "").equals(history.get(0).replaceAll(domainPrefixRegex, ""))) {
                        // Create custom dialog object
                        View rateUsView = getLayoutInflater().inflate(R.layout.rate_us_layout, null);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("RATE US");
                        // Set the custom layout as alert dialog view
                        builder.setView(rateUsView);

                        builder.setNegativeButton("RATE US", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rate();
                            }
                        });
                        builder.setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        });
                        builder.show();
                    } else {
                        // Drops the current page and loads the one before it.
                        history.remove(history.size() - 1);
                        mWebview.loadUrl(history.get(history.size() - 1));
                    }
                } else {
                    // Paper and dashboard pages are not in history, so going back from them
                    // reloads the last recorded page.
                    mWebview.loadUrl(history.get(history.size() - 1));
                }
            }
            catch(Exception e){

            }
        }
    }
}
