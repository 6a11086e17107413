/*
 * Decides on launch whether to go straight to the web view screen or ask the user to register or
 * sign in. It keeps the current profile both in the shared static holder and in the private "user"
 * preferences. onStart reloads the saved profile through getUser and hands it to updateUI, which
 * either forwards to WebsiteWebviewActivity or shows the register button. The register button
 * opens a details dialog whose OK button runs validateData, and a 401 reply there opens the login
 * dialog whose button runs signIn. Both network paths run on a worker thread, wait up to timeout
 * milliseconds, and on success save the returned profile before leaving this screen.
 */
package com.privanor.aiims;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.privanor.StaticValueHolder;
import com.privanor.service.BaseApiHelper;
import com.privanor.service.ServerApiService;
import com.privanor.util.JsonProvider;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LandingPageActivity extends Activity
        implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private static final String TAG = "SignInActivity";

    private static final int RC_SIGN_IN = 9001;

    Button signInButton,registerButton;
    /**
     * Filled in by onCreateDialog; validateData and signIn read their inputs from these views, so
     * they stay null until the matching dialog has been built.
     */
    View detailsView = null;
    View loginView = null;
    /**
     * Created in onCreate when loginRequired holds; shown while a worker thread waits on the
     * server, and hidden once a reply arrives or updateUI gets a profile.
     */
    private ProgressDialog mConnectionProgressDialog;
    /**
     * Holds the profile JSON under "user", saved with a blank password, and the
     * "isExceptionOccured" flag that lets later launches skip the dialogs.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPrefEditor;
    private final Boolean loginRequired = true;
    private boolean loginEvenIfPasswordIncorrect = true;
    /**
     * Milliseconds each server call's future is waited on before a TimeoutException is raised.
     */
    private long timeout  = 7000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.landing_page_activity);

        registerButton = findViewById(R.id.register);
        registerButton.setOnClickListener(this);
        // Stays hidden until updateUI finds no signed-in profile.
        registerButton.setVisibility(View.INVISIBLE);
        sharedPreferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPrefEditor = sharedPreferences.edit();
        try{
            // getInstance throws when no default Firebase app exists yet, and the catch then
            // initialises one with explicit options, so setup happens once per process.
            FirebaseApp.getInstance();
        }catch (Exception e){
            FirebaseOptions opts = new FirebaseOptions.Builder()
                    .setProjectId("your-project-id")
                    .setApplicationId("YOUR_APPLICATION_ID")
                    .setApiKey("YOUR_API_KEY")
                    .build();
            FirebaseApp.initializeApp(this,opts);
        }

        // Initialize ProgressDialog
        if(loginRequired){
            mConnectionProgressDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while a sign-in or registration call
            // is pending.
            mConnectionProgressDialog.setCancelable(false);
        }
        else{
            registerButton.setVisibility(View.INVISIBLE);
            startWebviewAfterDelay();
        }
    }


    /**
     * Turns a profile JSON string into the current profile in StaticValueHolder, falling back to
     * an anonymous profile when parsing yields null, then always stamps this app's package name
     * and writes the profile to preferences. A non-empty password argument replaces the parsed
     * one; onStart passes null, so whatever password the parsed JSON held is kept.
     */
    private StaticValueHolder.UserProfile getUser(String userContent,String password) {
        StaticValueHolder.UserProfile user = JsonProvider.fromJson(userContent, StaticValueHolder.UserProfile.class);
        if(user!=null) {
            if(password!=null && !password.equals(""))
                user.password = password;
            StaticValueHolder.userProfile = user;
        }
        else{
            StaticValueHolder.userProfile = new StaticValueHolder.UserProfile( "anonymous", "", getPackageName());
        }
        StaticValueHolder.userProfile.appPackageName =getPackageName();
        // The password stays on the profile in memory only; the saved profile leaves it out.
        String typedPassword = StaticValueHolder.userProfile.password;
        StaticValueHolder.userProfile.password = "";
        sharedPrefEditor.putString("user", JsonProvider.toJson(StaticValueHolder.userProfile));
        // The JSON string was built while the password was blank, so restoring it on the next line
        // does not change what is stored.
        sharedPrefEditor.commit();
        StaticValueHolder.userProfile.password = typedPassword;
        return StaticValueHolder.userProfile;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The empty default means a first launch reaches getUser with no profile text and ends up
        // with the anonymous profile.
        String userString = sharedPreferences.getString("user", "");
        Boolean isExceptionOccured =sharedPreferences.getBoolean("isExceptionOccured",false);
        getUser(userString,null);
        if(loginRequired) {
            // Counts as signed in when a display name other than empty or "anonymous" was saved;
            // while the stored isExceptionOccured flag is set, the user is let through as well.
            Boolean isUserLoggedIn = StaticValueHolder.userProfile.displayName != null && !StaticValueHolder.userProfile.displayName.equals("") && !StaticValueHolder.userProfile.displayName.equals("anonymous");
            isUserLoggedIn = isUserLoggedIn || isExceptionOccured;
            // A signed-in profile goes to updateUI as previously signed in, which delays the
            // hand-off by 1500 ms; otherwise null makes it show the register button.
            updateUI(isUserLoggedIn ? StaticValueHolder.userProfile : null, isUserLoggedIn, false);
        }
    }



    /**
     * Sends the login dialog's email and password from a worker thread, so loginView must already
     * be inflated. A 200 reply stores the returned profile with the typed password and opens the
     * web view; 401 only shows a toast; a timeout opens the web view without saving a profile; any
     * other status or exception goes through updateUI's error path.
     */
    private void signIn() {

        final EditText email = loginView.findViewById(R.id.email);
        final EditText password = loginView.findViewById(R.id.password);
        mConnectionProgressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    BaseApiHelper.ApiResponse res = new ServerApiService(getApplicationContext()).signIn(email.getText().toString(),password.getText().toString()).get(timeout,TimeUnit.MILLISECONDS);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectionProgressDialog.hide();
                        }
                    });
                    if(res.statusCode==HttpURLConnection.HTTP_OK) {
                        getUser(res.responseBody,password.getText().toString());
                        startWebsiteWebviewActivity();
                    }
                    else if(res.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText( getApplicationContext(), "Oops!!! You have entered Invalid credentials.Please check your email for Password reset link.", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    else{
                        updateUI(null, false, true);
                    }
                }
                catch (TimeoutException e){
                    startWebsiteWebviewActivity();
                }
                catch (Exception e){
                    updateUI(null, false, true);
                }

            }
        });

        thread.start();

    }

    /**
     * The Handler binds to the calling thread's looper; both callers, onCreate and updateUI
     * reached from onStart, run on the main thread.
     */
    private void startWebviewAfterDelay(){
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        startWebsiteWebviewActivity();
                    }
                }, 1500);
    }
    /**
     * With isExceptionOccured it persists the flag and opens the web view, and then still runs the
     * rest, so with a null user it also shows the register button. A non-null user hides that
     * button, re-sends the profile via addUser while ignoring the returned result, and opens the
     * web view, after the 1500 ms delay when it came from a saved sign-in.
     */
    private void updateUI(StaticValueHolder.UserProfile user, boolean isPreviouslySignedIn,boolean isExceptionOccured) {
        if (isExceptionOccured) {
            // Committed before the hand-off so that the next onStart treats the user as signed in.
            sharedPrefEditor.putBoolean("isExceptionOccured", true);
            sharedPrefEditor.commit();
            startWebsiteWebviewActivity();
        }
        if (user != null) {
            mConnectionProgressDialog.hide();
            registerButton.setVisibility(View.INVISIBLE);

            ServerApiService client = new ServerApiService(getApplicationContext());
            client.addUser(StaticValueHolder.userProfile);

            if(isPreviouslySignedIn)
                startWebviewAfterDelay();
            else
                startWebsiteWebviewActivity();
        } else {
            registerButton.setVisibility(View.VISIBLE);

        }
    }

    private void startWebsiteWebviewActivity() {
        Intent mainIntent = new Intent(this, WebsiteWebviewActivity.class);
        startActivity(mainIntent);
        // finish removes this screen from the back stack, so Back from the web view does not
        // return here.
        finish();
    }

    private enum DialogBox{
        Details,
        Login
    }
    /**
     * Inflates the profile details form for Details and the login form for any other value, stores
     * it in detailsView or loginView, wires its button to onClick and shows it.
     */
    public Dialog onCreateDialog(DialogBox dialogBox) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        switch (dialogBox){
            case Details:
                detailsView = inflater.inflate(R.layout.details_layout, null);
                detailsView.findViewById(R.id.okButton).setOnClickListener(this);
                Spinner spinner = detailsView.findViewById(R.id.gender);
                // The spinner offers these three fixed values, and validateData sends the selected
                // text as the gender.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this,android.R.layout .simple_spinner_item,
                        new String[]{"Male","Female","Other"});
                spinner.setAdapter(adapter);
                builder.setView(detailsView);
                builder.setMessage("Complete Your Profile");
                break;
            default:
                loginView = inflater.inflate(R.layout.sign_in_layout,null);
                loginView.findViewById(R.id.postSignInButton).setOnClickListener(this);
                builder.setView(loginView);
                builder.setMessage("LogIn to your Account");
        }

        AlertDialog mDialog = builder.create();
        builder.show();

        return mDialog;
    }


    /**
     * Checks the details form in order, showing a toast for the first failing field and stopping
     * there. Only when every check passes does it register the user on a worker thread; outcomes
     * follow signIn, except that 401 means an existing account and opens the login dialog, and a
     * timeout saves the locally built profile before opening the web view.
     */
    public void validateData(){

        final String displayName =  ((EditText)detailsView.findViewById(R.id.displayName)).getText().toString().trim();
        final String email =  ((EditText)detailsView.findViewById(R.id.email)).getText().toString().trim();
        final String password=  ((EditText)detailsView.findViewById(R.id.password)).getText().toString().trim();
        final String gender =   ((Spinner)detailsView.findViewById(R.id.gender)).getSelectedItem().toString().trim();
        final String phoneNo =   ((EditText)detailsView.findViewById(R.id.phoneNo)).getText().toString().trim();


        if (displayName.equals("")){
            Toast.makeText(this, "Please Enter Valid Username", Toast.LENGTH_SHORT).show();
        }
        else if (!email.matches("^[a-zA-Z0-9]+@[a-zA-Z0-9]+(\\.[a-zA-Z]{2,})$"))
        {
            Toast.makeText(this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
        }
        else if (phoneNo.length() != 10)
        {
            // Requires exactly 10 characters after trimming; the characters are not checked for
            // digits.
            Toast.makeText(this, "Please Enter Valid Mobile No", Toast.LENGTH_SHORT).show();
        }
        else if (password.length() < 4)
        {
            // Length is measured after trim, so "  abc " with three visible characters fails.
            Toast.makeText(this, "Password should be at least 4 characters long", Toast.LENGTH_SHORT).show();
        }
        else
        {
            mConnectionProgressDialog.show();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StaticValueHolder.UserProfile loginUser = new StaticValueHolder.UserProfile(getPackageName(),displayName,email,gender,phoneNo,password);

                    try{
                        BaseApiHelper.ApiResponse res = new ServerApiService(getApplicationContext()).addUser(loginUser).get(timeout, TimeUnit.MILLISECONDS);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mConnectionProgressDialog.hide();
                            }
                        });
                        if(res.statusCode==HttpURLConnection.HTTP_OK) {
                            getUser(res.responseBody,loginUser.password);
                            startWebsiteWebviewActivity();
                        }
                        else if(res.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "You were already registered,try Logging In", Toast.LENGTH_LONG).show();
                                    // Opens the login form so the existing account can sign in
                                    // through signIn.
                                    onCreateDialog(DialogBox.Login);
                                }
                            });

                        }
                        else{
                            updateUI(null, false, true);
                        }
                    }
                    catch (TimeoutException e){
                        // The locally built profile is serialised and parsed again through
                        // getUser, so it is saved without the password, just as a server reply
                        // would be.
                        getUser(JsonProvider.toJson(loginUser), loginUser.password);
                        startWebsiteWebviewActivity();
                    }
                    catch(Exception e){
                        updateUI(null, false, true);

                    }
                }});

            thread.start();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register: onCreateDialog(DialogBox.Details); break;
            case R.id.postSignInButton: signIn(); break;
            case R.id.okButton:validateData();
            default:
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A Play services connection failure takes the same error path as a failed server call:
        // the flag is saved and the web view opens.
        updateUI(null,false,true);
    }



}
