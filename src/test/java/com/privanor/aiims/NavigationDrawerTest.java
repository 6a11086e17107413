/*
 * Tests the navigation drawer through WebsiteOperationsActivity, started with a saved user and a
 * page URL. Menu items are selected by calling onNavigationItemSelected directly. Each started
 * intent is then taken from the application's queue. Mails are read out of the chooser that
 * MailHelper starts. The tests cover the page load, the header, the links to the store and share
 * sheet, and the request and upload dialogs.
 */
package com.privanor.aiims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationDrawerTest extends AppTestSupport {
    private static final String PAGE = "https://papers.example.com/about";

    /**
     * The user is saved before the activity is built, so the drawer header has a name and email to
     * show.
     */
    private WebsiteOperationsActivity start() {
        saveUser("Asha", "asha@mail.com");
        Intent intent = new Intent(app, WebsiteOperationsActivity.class).putExtra("url", PAGE);
        return Robolectric.buildActivity(WebsiteOperationsActivity.class, intent).setup().get();
    }

    /**
     * This skips opening the drawer and goes straight to the activity's item handler.
     */
    private void select(NavigationDrawer activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    /** The mail the app hands to the chooser, or null when none was started. */
    private Intent sentMail() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start.
        // The mail itself sits inside the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The request and upload dialogs share these view ids, so one helper answers both.
     */
    private void answer(AlertDialog dialog, String text) {
        View view = shadowOf(dialog).getView();
        ((EditText) view.findViewById(R.id.requestedPaperText)).setText(text);
        view.findViewById(R.id.requestPaperButton).performClick();
    }

    @Test
    public void theWebPageScreenLoadsItsUrlWithAProgressBar() {
        WebsiteOperationsActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview_operations);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Calling the chrome client directly shows that the progress bar mirrors page progress; 40
        // in gives 40 on the bar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());
    }

    @Test
    public void theHeaderShowsTheUserAndTheItemsOpenTheirScreens() {
        WebsiteOperationsActivity activity = start();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha", ((TextView) header.findViewById(R.id.nav_user_name)).getText().toString());
        assertEquals("asha@mail.com", ((TextView) header.findViewById(R.id.nav_user_email)).getText().toString());

        select(activity, R.id.browsePapersNav);
        assertEquals(WebsiteWebviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.downloadedPapersNav);
        assertEquals(pdfList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.privacyPolicyNav);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(WebsiteOperationsActivity.class.getName(), policy.getComponent().getClassName());
        // The policy page opens in this same screen type, with the app name left unencoded and the
        // package name appended.
        assertEquals("http://www.paperportal.example/Privacy%20Policy?appName=AIIMS Past Year Papers&packageName="
                + app.getPackageName(), policy.getStringExtra("url"));
    }

    @Test
    public void rateAndShareOpenTheStoreAndTheShareSheet() {
        WebsiteOperationsActivity activity = start();
        select(activity, R.id.rateUsNav);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
        // Rating opens the store page for this package and also shows a thank-you toast.
        assertEquals("Thanks for your Rating", ShadowToast.getTextOfLatestToast());
        select(activity, R.id.shareNav);
        // Sharing goes through a chooser whose text carries the store link for this package.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
    }

    @Test
    public void requestPaperMailsANamedPaperButNotABlankOrAll() {
        WebsiteOperationsActivity activity = start();
        select(activity, R.id.requestPapersNav);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // "All" sends no mail, yet it still closes the dialog.
        answer(dialog, "All");
        assertNull(sentMail());
        assertFalse(dialog.isShowing());

        select(activity, R.id.requestPapersNav);
        // A whitespace-only answer also sends nothing.
        answer(ShadowAlertDialog.getLatestAlertDialog(), "  ");
        assertNull(sentMail());

        select(activity, R.id.requestPapersNav);
        answer(ShadowAlertDialog.getLatestAlertDialog(), "AIIMS 2017 Biology");
        Intent mail = sentMail();
        assertEquals("Requesting Paper", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Requested from: AIIMS Past Year Papers\nRequested Paper: AIIMS 2017 Biology", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A paper request carries no attachment; only uploads do.
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void uploadPaperMailsThePickedFileWithItsDescription() {
        WebsiteOperationsActivity activity = start();
        select(activity, R.id.uploadNav);
        // Upload first starts a content picker for a result; the picked URI is returned through
        // receiveResult.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri paper = Uri.parse("content://downloads/paper.pdf");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(paper));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // An empty description keeps the dialog open and sends no mail, so the same dialog can be
        // answered again.
        answer(dialog, "");
        assertTrue(dialog.isShowing());
        assertNull(sentMail());

        answer(dialog, "NEET 2018 Chemistry");
        Intent mail = sentMail();
        assertEquals("I want to contribute this previous year paper file to community.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Uploaded from: AIIMS Past Year Papers\nUploaded Paper: NEET 2018 Chemistry", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The picked URI goes out unchanged as the mail's attachment, and the dialog then closes.
        assertEquals(paper, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(dialog.isShowing());
    }
}
