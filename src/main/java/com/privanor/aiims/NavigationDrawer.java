/*
 * Base activity for screens built around a navigation drawer; a subclass such as
 * WebsiteOperationsActivity places its own views into the content area after calling onCreate
 * here. onCreate reloads the saved user profile into StaticValueHolder, then sets up the toolbar,
 * the drawer toggle and a header showing the user's name and email. Drawer items and options menu
 * items lead to the same rate, share and upload actions, and each sends an analytics event first.
 * A file picked by upload comes back through onActivityResult, which asks for a description and
 * mails the file. The alertDialog field links each dialog to its button listener, which dismisses
 * it.
 */
package com.privanor.aiims;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privanor.StaticValueHolder;
import com.privanor.util.JsonProvider;
import com.privanor.util.MailHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class NavigationDrawer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The most recently shown dialog. Button listeners read this field when clicked, so
     * builder.show() must assign it before the user can tap.
     */
    AlertDialog alertDialog = null;
    /**
     * Lowercased paper names that the request dialog will not mail. "all" is appended each time
     * the request item is chosen.
     */
    final ArrayList<String> ignoreList = new ArrayList<>();
    public LayoutInflater layoutInflater;
    /**
     * Analytics tracker taken from the application in onCreate. share, rate and upload send
     * through it, so they rely on onCreate having run.
     */
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_navigation_drawer);
        layoutInflater = getLayoutInflater();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        try {
            // Restores the saved profile JSON and stamps it with this app's package name. Any
            // exception is caught, so drawer setup still goes on.
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            String userJson = sharedPreferences.getString("user", "");
            StaticValueHolder.userProfile = JsonProvider.fromJson(userJson, StaticValueHolder.UserProfile.class);
            StaticValueHolder.userProfile.appPackageName = getPackageName();
        } catch (Exception cex) {
        }
        mTracker = application.getDefaultTracker();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        setTitle("Past Year Papers");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer. syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors instead of tinting them.
        navigationView.setItemIconTintList(null);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_user_name)).setText(StaticValueHolder.userProfile.displayName);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_user_email)).setText(StaticValueHolder.userProfile.email);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does the
        // activity handle back as usual.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, but returning true still lets the menu be displayed.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps toolbar item ids to the same actions the drawer offers. Any other id goes to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.Rate:
                return rate();
            case R.id.Share:
                return share();
            case R.id.Upload:
                return upload();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean share() {
        // The event is sent before the try, so it is recorded even if starting the chooser fails.
        // Its action is "S_" followed by the app label.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("S_" + getApplicationInfo().loadLabel(getPackageManager()).toString()).build());
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getApplicationInfo().loadLabel(getPackageManager()).toString());
            String ShareMessage = "\nDownload this App to get Free Study Material and Previous Year Exam Papers\n\n";
            // The message carries a store link built from this app's package name. The chooser
            // lets the user pick which app sends it.
            ShareMessage = ShareMessage + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, ShareMessage);
            startActivity(Intent.createChooser(i, "Thanks For Sharing..."));
        } catch (Exception ex) {
        }
        return true;
    }

    public boolean rate() {
        // Tries a market URI restricted to the store app's package first. If that start throws,
        // the same URI is sent without a package so any handler can open it. If no handler exists,
        // the inner catch ends quietly. The toast appears only after a startActivity call returns.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Rate").setAction("R_" + getApplicationInfo().loadLabel(getPackageManager()).toString()).build());
        try {
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getApplicationContext().getPackageName()));
            rate.setPackage("com.android.vending");
            startActivity(rate);
            Toast.makeText(this, "Thanks for your Rating", Toast.LENGTH_SHORT).show();
        } catch (Exception anf) {
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getApplicationContext().getPackageName()));
            try {
                startActivity(rate);
                Toast.makeText(this, "Thanks for your Rating", Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException noMarket) {
            }
        }
        return true;
    }

    public boolean upload() {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Upload").setAction("U_" + getApplicationInfo().loadLabel(getPackageManager()).toString()).build());
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            String[] mimetypes = {"application/pdf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 0);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Reads the stream to its end in chunks of up to 8192 bytes and returns every byte. For
     * example, a 20000-byte stream giving full reads takes 8192, 8192 and 3616, then read returns
     * -1. An empty stream yields a zero-length array. IOException propagates, and input is not
     * closed here.
     */
    public static byte[] readFully(InputStream input) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream aos = new ByteArrayOutputStream();
        while ((bytesRead = input.read(buffer)) != -1) {
            aos.write(buffer, 0, bytesRead);
        }
        byte[] bytes = aos.toByteArray();
        aos.flush();
        return bytes;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles only the PDF picker started by upload(). Cancelled or unrelated results do
        // nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (resultData != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View uploadPaperView = getLayoutInflater().inflate(R.layout.request_papers_layout, null);
                ((TextView) uploadPaperView.findViewById(R.id.question)).setText("Which exam paper is this?");
                TextView tv = uploadPaperView.findViewById(R.id.noteRequestPapers);
                Button uploadPaperButton = uploadPaperView.findViewById(R.id.requestPaperButton);
                uploadPaperButton.setText("Send Paper");
                tv.setText("Tell us Something about this file\n(Please describe briefly so that it could be placed in relevant category)");
                // The picked file's Uri is captured as final so the click listener can attach it
                // to the mail.
                final Uri finalUri = resultData.getData();
                uploadPaperButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText et = uploadPaperView.findViewById(R.id.requestedPaperText);
                        String paperName = et.getText().toString().trim();
                        // A blank description keeps the dialog open and shows a Snackbar. A
                        // non-blank one mails the description with the file attached, then
                        // dismisses the dialog.
                        if (!paperName.trim().equals("")) {
                            MailHelper.sendMail(getApplicationContext(), "I want to contribute this previous year paper file to community.", "Uploaded from: " + getString(R.string.app_name) + "\nUploaded Paper: "
                                    + paperName, finalUri);
                            alertDialog.dismiss();
                        } else {
                            Snackbar.make(findViewById(R.id.content), "Please describe the paper", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setView(uploadPaperView);
                alertDialog = builder.show();
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.browsePapersNav) {
            Intent i = new Intent(getApplicationContext(), WebsiteWebviewActivity.class);
            startActivity(i);
        } else if (id == R.id.downloadedPapersNav) {
            Intent i = new Intent(getApplicationContext(), pdfList.class);
            startActivity(i);
        } else if (id == R.id.requestPapersNav) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View requestPaperView = getLayoutInflater().inflate(R.layout.request_papers_layout, null);
            ((TextView) requestPaperView.findViewById(R.id.noteRequestPapers)).setText("Note: Please be as Descriptive as possible while Requesting Paper.\nSome guidelines to follow while entering Paper Name.\nDon't forget to Mention Examination Year.\nDon't forget to mention School/College/University Name.\nDon't forget to mention Subject Name e.g Maths,History etc.");
            // This runs on each selection, so the list gains one more "all" every time. contains
            // only checks that the name is present.
            ignoreList.add("all");
            requestPaperView.findViewById(R.id.requestPaperButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText et = requestPaperView.findViewById(R.id.requestedPaperText);
                    String paperName = et.getText().toString().trim();
                    // Mail is sent only for a non-blank name absent from ignoreList. The name is
                    // compared lowercased, so "All" or "ALL" is skipped too. The dialog is
                    // dismissed either way.
                    if (!paperName.trim().equals("") && !ignoreList.contains(paperName.toLowerCase())) {
                        MailHelper.sendMail(getApplicationContext(), "Requesting Paper", "Requested from: " + getString(R.string.app_name) + "\nRequested Paper: "
                                + paperName, null);
                    }
                    alertDialog.dismiss();
                }
            });
            builder.setView(requestPaperView);
            alertDialog = builder.show();
        } else if (id == R.id.rateUsNav) {
            rate();
        } else if (id == R.id.shareNav) {
            share();
        } else if (id == R.id.uploadNav) {
            upload();
        } else if (id == R.id.privacyPolicyNav) {
            Intent i = new Intent(getApplicationContext(), WebsiteOperationsActivity.class);
            String url = "http://www.paperportal.example/Privacy%20Policy";
            // The app name and package name are added as query parameters.
            // WebsiteOperationsActivity reads the result from the "url" extra.
            String info = url + "?appName=" + getString(R.string.app_name) +
                    "&packageName=" + getPackageName();
            i.putExtra("url", info);
            startActivity(i);
        }

        // Every branch ends by closing the drawer. Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
