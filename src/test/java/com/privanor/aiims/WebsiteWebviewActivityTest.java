/*
 * Runs WebsiteWebviewActivity under Robolectric with a saved user and checks what it does with its
 * WebView. The tests cover the start page and user agent, deep links, back navigation, the
 * fallback to a mirror, and how papers are opened or downloaded. The helpers start the activity,
 * reach the WebView's shadow, replay a page load through the client callbacks the app registered,
 * and fetch the newest DownloadManager request. Some tests set static fields of the activity, such
 * as appendId, before acting.
 */
package com.privanor.aiims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class WebsiteWebviewActivityTest extends AppTestSupport {
    private static final String SITE = "https://papers.example.com/";

    private WebsiteWebviewActivity start(Intent intent) {
        // The user is saved before setup because the expected user agent contains that e-mail. A
        // null intent starts the activity without a deep link.
        saveUser("Asha", "asha@mail.com");
        return Robolectric.buildActivity(WebsiteWebviewActivity.class, intent).setup().get();
    }

    private ShadowWebView web(WebsiteWebviewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** Loads a page in the browser as the WebView reports it to the app. */
    private void visit(WebsiteWebviewActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The callbacks are invoked directly around loadUrl, so the activity sees start, load and
        // finish in the order a real page gives them.
        client.onPageStarted(webView, url, null);
        webView.loadUrl(url);
        client.onPageFinished(webView, url);
    }

    private DownloadManager.Request lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Requests are indexed from zero in the order they were enqueued, so count minus one is
        // the newest.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    @Test
    public void browsesThePapersSiteWithTheAppsUserAgent() {
        WebsiteWebviewActivity activity = start(null);
        WebView webView = activity.findViewById(R.id.webview);
        // With no deep link, the first page loaded is the site root.
        assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());
        // The expected agent joins a fixed prefix, the package name, the saved e-mail and the app
        // title with hyphens.
        assertEquals("PastYearPapersApp-" + app.getPackageName() + "-asha@mail.com-AIIMS Past Year Papers",
                webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Progress is fed through the chrome client the activity set, and it is expected to show
        // on progressBar2.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getProgress());
    }

    @Test
    public void opensTheDeepLinkItWasStartedWith() {
        String link = SITE + "Physics/2019/";
        // The VIEW intent's data URI replaces the root as the first page loaded.
        WebsiteWebviewActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, web(activity).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheFolderHistoryAndAtTheRootAsksForARating() {
        WebsiteWebviewActivity activity = start(null);
        visit(activity, SITE + "Physics/");
        visit(activity, SITE + "Physics/2019/");
        // After two visits, each back press steps one folder up: first Physics/2019/ to Physics/,
        // then to the root.
        activity.onBackPressed();
        assertEquals(SITE + "Physics/", web(activity).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(SITE, web(activity).getLastLoadedUrl());
        // No dialog has appeared yet, because the second press only returned to the root.
        assertNull(ShadowDialog.getLatestDialog());
        // At the root, back does not finish the activity; a dialog is shown instead, and the test
        // name treats it as the rating prompt.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anApplicationErrorOrALoadErrorGoesToTheSamePathOnTheMirror() {
        WebsiteWebviewActivity activity = start(null);
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView takes a page's title from its address.
        webView.loadUrl(SITE + "Application Error");
        // The page reports finishing at Physics/ while its title, taken from the loaded URL,
        // contains Application Error. The same path is expected to be reloaded on the mirror host.
        client.onPageFinished(webView, SITE + "Physics/");
        assertEquals("https://paperportal.github.io/Physics/", web(activity).getLastLoadedUrl());
        // A host-lookup failure for Chemistry/ likewise maps the failing URL's path onto the
        // mirror.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", SITE + "Chemistry/");
        assertEquals("https://paperportal.github.io/Chemistry/", web(activity).getLastLoadedUrl());
    }

    @Test
    public void aPaperOnDiskOpensInTheViewer() throws Exception {
        WebsiteWebviewActivity activity = start(null);
        // The stored name joins the paper name, the literal "appended", the drive key and ".pdf".
        // For example, Physics 2019 + appended + KEY7 + .pdf.
        savePaper("Physics 2019appendedKEY7.pdf", 1);
        // The name parameter is URL-encoded, so Physics%202019 must match the file saved as
        // Physics 2019.
        visit(activity, SITE + "pdfView.html?id=KEY7&name=Physics%202019");
        Intent viewer = nextStarted();
        assertEquals(PdfviewSlide.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the file name in the extra epuzzle, the key stays in a static field,
        // and the web activity finishes.
        assertEquals("Physics 2019appendedKEY7.pdf", viewer.getStringExtra("epuzzle"));
        assertEquals("KEY7", WebsiteWebviewActivity.currentDriveKey);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaperNotOnDiskIsDownloadedFromDriveOnceStorageIsAllowed() throws Exception {
        WebsiteWebviewActivity activity = start(null);
        // Without storage permission, this first visit is expected only to request
        // WRITE_EXTERNAL_STORAGE.
        visit(activity, SITE + "pdfView.html?id=KEY8&name=Physics%202019.PDF");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same visit is repeated after the grant, because the download is made only while the
        // permission is held.
        visit(activity, SITE + "pdfView.html?id=KEY8&name=Physics%202019.PDF");
        DownloadManager.Request request = lastDownload();
        // The drive key becomes the id of a direct-download link.
        assertEquals("https://drive.google.com/uc?export=download&id=KEY8", shadowOf(request).getUri().toString());
        // The name ends in .PDF here, yet the expected file ends in appendedKEY8.pdf, so the
        // extension is dropped in any case before the key and a lower-case .pdf are added.
        assertEquals(new File(app.getExternalFilesDir(".MyDirName"), "Physics 2019appendedKEY8.pdf").getPath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    public void aDownloadStartedInAPageIsSavedUnderItsNameWithTheCookies() {
        WebsiteWebviewActivity activity = start(null);
        // appendId is static and supplies the key part of the saved name, so it is set before the
        // download starts.
        WebsiteWebviewActivity.appendId = "KEY9";
        String url = SITE + "files/notes";
        // The cookie stored for this URL is expected to travel as a Cookie header, so the download
        // keeps the page's session.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // Content-Disposition names the file "Chemistry Notes.pdf", so the saved name becomes
        // Chemistry Notes + appendedKEY9 + .pdf.
        web(activity).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=\"Chemistry Notes.pdf\"", "application/pdf", 1000);
        DownloadManager.Request request = lastDownload();
        assertEquals(new File(app.getExternalFilesDir(".MyDirName"), "Chemistry NotesappendedKEY9.pdf").getPath(),
                shadowOf(request).getDestination().getPath());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
    }

    @Test
    public void aPageDownloadWithoutANameHeaderIsNamedAfterItsAddressAndWaitsForItsOwnEnd() {
        WebsiteWebviewActivity activity = start(null);
        WebsiteWebviewActivity.appendId = "KEY9";
        // With no Content-Disposition, the name comes from the last path segment, and
        // Botany%202018.pdf is decoded to Botany 2018.
        web(activity).getDownloadListener().onDownloadStart(SITE + "files/Botany%202018.pdf", "agent", null, "application/pdf", 1000);
        assertEquals(new File(app.getExternalFilesDir(".MyDirName"), "Botany 2018appendedKEY9.pdf").getPath(),
                shadowOf(lastDownload()).getDestination().getPath());
        // A completion broadcast for an unrelated id, -5, is delivered by idling the main looper.
        // The test passes if the activity handles it without throwing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -5L));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
