/*
 * Lists the PDF files stored under the app's external files directory, lets the user open or
 * delete one, and shows banner and interstitial ads along the way. onCreate sets up the ads and
 * the adapter, then starts PdfSearchTask, which walks the directory off the main thread and fills
 * the paths list and the adapter in step. onPostExecute then attaches the adapter and the click
 * handling. A tap opens a dialog: opening goes to PdfviewSlide and backing out goes to
 * WebsiteWebviewActivity, each routed through the interstitial when one is loaded, with the action
 * field telling the ad's close callback which flow to resume.
 */
package com.privanor.aiims;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class pdfList extends NavigationDrawer {
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private ListView mainListView ;
	private ArrayAdapter<String> listAdapter ;
	File pdfDir;
	TextView textView,previousView;
	/**
	 * File name, not full path, of the last tapped row, taken from paths and read when the open or
	 * delete choice is carried out.
	 */
	private String selectedPath="";
	ProgressDialog progressDialog;
	InterstitialAd mInterstitialAd;
	/**
	 * Pending flow while the interstitial is on screen, either "pdfSelected" or "backPressed";
	 * onAdClosed reads it to know what to continue.
	 */
	String action="";
	/**
	 * Raw file names in the same order as the adapter's display names, so one list position
	 * indexes both.
	 */
	ArrayList<String> paths = new ArrayList<String>();
	int check=0;
	Handler handler;
    private AdView mAdView;
	private static final String TAG = "LandingPageActivity";




    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Recursively walks dir, adding each regular file whose absolute path contains ".pdf" to paths
     * and a display name to the adapter in the same step, which keeps their positions aligned. The
     * display name is the part of the file name before "appended" plus ".pdf", so
     * "notesappendedABC.pdf" shows as "notes.pdf".
     */
    void findPdfs(File dir, ArrayList<String> paths) {
        for(File file : dir.listFiles()) {
            if (file.isDirectory())
                findPdfs(file, paths);
            else{
                    if(file.getAbsolutePath().contains(".pdf") && file.isFile()){
                        paths.add(file.getName());
                        String[] splitByAppended = file.getName().split("appended");
                        listAdapter.add(splitByAppended[0] + ".pdf");
                    }
                }
        }     
    }
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Puts this screen's layout inside the view with id content instead of calling setContentView.
    getLayoutInflater().inflate(R.layout.activity_w5, findViewById(R.id.content));

    setTitle("Past Year Papers");
    AnalyticsApplication application = (AnalyticsApplication) getApplication();
    Tracker mTracker = application.getDefaultTracker();

    // Reports a screen view named "L_" followed by the app's label.
    mTracker.setScreenName("L_"+getApplicationInfo().loadLabel(getPackageManager()).toString());
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    mainListView = findViewById( R.id.mainListView );
    handler = new Handler();

    /*=========================  Banner ad ==============================*/

    mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);


    /*=========================  Interstitial ad: continues the pending action once closed ==============================*/

    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.in_ad_unit_id));
    requestNewInterstitial();
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            // Loads the next interstitial before resuming, so a later open or back press can show
            // one.
            requestNewInterstitial();
            if(action.equals("pdfSelected")){
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        Intent i=new Intent(pdfList.this,PdfviewSlide.class);
                        String selectedFileName=selectedPath;
                        // The part after "appended", minus ".pdf", becomes the drive key, so
                        // "notesappendedABC.pdf" gives "ABC".
                        WebsiteWebviewActivity.currentDriveKey=selectedFileName.split("appended")[1].replace(".pdf", "");
                        i.putExtra("epuzzle", selectedFileName);
                        startActivity(i);
                        finish();
                    }
                }, 500);
            }
            if(action.equals("backPressed")){
                Intent mainIntent=new Intent(pdfList.this,WebsiteWebviewActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }
    });

    // The adapter and pdfDir must be set before the search task starts, because doInBackground
    // reads both.
    listAdapter = new ArrayAdapter<String>(this,R.layout.row);
	pdfDir = getExternalFilesDir(".MyDirName/");
        new PdfSearchTask().execute("");

}
	@Override
	public void onBackPressed() {
            Log.i("pdfmenu Exiting", "");
            // With an ad loaded, leaving waits for onAdClosed; otherwise it goes straight back to
            // WebsiteWebviewActivity.
            if (mInterstitialAd.isLoaded()) {
                action="backPressed";
                mInterstitialAd.show();
            }
            else{
                Intent mainIntent=new Intent(pdfList.this,WebsiteWebviewActivity.class);
                startActivity(mainIntent);
                finish();
            }
    }

    /*=========================  Background search for downloaded PDFs   ==============================*/
 private class PdfSearchTask extends AsyncTask<String, Void, String> {

     protected void onProgressUpdate(Integer... values) {

     }

     @Override
     protected String doInBackground(String... params) {

        // The adapter filled here is attached to the list only in onPostExecute, after this
        // returns.
        findPdfs(pdfDir,paths);

    return null;
   }

   @Override
   protected void onPostExecute(String result) {
	progressDialog.dismiss();
	mainListView.setAdapter( listAdapter );
   		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	    public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
        		textView = view.findViewById(R.id.rowTextView);
        		
        		// Highlights the tapped row and resets the previous one to white, so only one row
        		// stays highlighted.
        		textView.setBackgroundColor(getResources().getColor(R.color.pdf_selected));
        		
        		selectedPath    = paths.get(position);
        		
        		if (previousView != null) {
        			previousView.setBackgroundColor(Color.WHITE);
                }
        	    previousView = textView ;

        	/* Choose an action for the selected file */
            CharSequence[] options={"Open PDF","Delete PDF"}; // add items
		    AlertDialog.Builder builder = new AlertDialog.Builder(pdfList.this);
		    builder.setTitle("Choose Option");
		    builder.setItems(options, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        // which 0 is "Open PDF"; any other value is "Delete PDF".
		        if(which == 0){
                    if (mInterstitialAd.isLoaded()) {
                        action="pdfSelected";
                        mInterstitialAd.show();
                    }
                    else{
                        // Opens the viewer after 500 ms, passing the file name in the "epuzzle"
                        // extra, then closes this list.
                        new Handler().postDelayed(new Runnable(){
                            public void run(){
                                Intent i=new Intent(pdfList.this,PdfviewSlide.class);
                                String selectedFileName=selectedPath;
                                WebsiteWebviewActivity.currentDriveKey=selectedFileName.split("appended")[1].replace(".pdf", "");
                                i.putExtra("epuzzle", selectedFileName);
                                startActivity(i);
                                finish();
                            }
                        }, 500);
                    }
		        }
                else{
                        final String selectedFileName=selectedPath;
                        try {
                            new Thread(new Runnable() {
                                public void run() {
                                    // Builds the file inside .MyDirName from the stored name and
                                    // deletes it off the main thread.
                                    pdfDir = new File((getExternalFilesDir("") + "/.MyDirName/"),selectedFileName);
                                    pdfDir.delete();
                                    pdfList.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Recreating the activity reruns onCreate, which
                                            // rescans the directory and rebuilds the list without
                                            // the deleted file.
                                            recreate();
                                        }
                                    });
                                }
                            }).start();

                        } catch (Exception e) {
                        }
		        }
		    }
		               });
		    builder.show();
			}
       	});
    }

   @Override
   protected void onPreExecute() {
        // Indeterminate dialog shown before the search starts; onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(pdfList.this, "", "Searching all the pdf files...Kindly Wait", true);
   }
}
}
