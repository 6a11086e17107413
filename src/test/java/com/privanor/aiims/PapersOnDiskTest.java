/*
 * Tests the downloaded papers: the list screen, the viewer and a download by Drive id. Files are
 * written as "<name>appended<key>.pdf" into the ".MyDirName" folder. The list shows them as
 * "<name>.pdf", and opening one records the key in WebsiteWebviewActivity.currentDriveKey. The
 * viewer draws each page and loads the comments page for that key. Drive downloads go through an
 * https handler installed once for the whole test JVM.
 */
package com.privanor.aiims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;

/** The downloaded papers: their list, the viewer, and a download by Drive id. */
public class PapersOnDiskTest extends AppTestSupport {

    /**
     * The adapter may not be set when setup returns, so this waits while running the main looper.
     * populateItems then lays out the rows so getChildAt can return them.
     */
    private pdfList startList() throws Exception {
        saveUser("Asha", "asha@mail.com");
        pdfList list = Robolectric.buildActivity(pdfList.class).setup().get();
        ListView rows = list.findViewById(R.id.mainListView);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(rows).populateItems();
        return list;
    }

    /** Taps the row and picks Open (0) or Delete (1). */
    private void choose(pdfList list, int row, int option) {
        ListView rows = list.findViewById(R.id.mainListView);
        rows.performItemClick(rows.getChildAt(row), row, row);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).populateItems();
        options.getListView().performItemClick(options.getListView().getChildAt(option), option, option);
    }

    private PdfviewSlide startViewer(String fileName) {
        Intent intent = new Intent(app, PdfviewSlide.class).putExtra("epuzzle", fileName);
        PdfviewSlide viewer = Robolectric.buildActivity(PdfviewSlide.class, intent).setup().get();
        // Idling runs work the viewer posted during setup, such as page rendering and the comments
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void theListShowsEachPaperByItsName() throws Exception {
        savePaper("Physics 2019appendedKEY1.pdf", 1);
        ListView rows = startList().findViewById(R.id.mainListView);
        assertEquals(1, rows.getAdapter().getCount());
        // Everything from "appended" up to ".pdf" is dropped from the shown name: "Physics
        // 2019appendedKEY1.pdf" shows as "Physics 2019.pdf".
        assertEquals("Physics 2019.pdf", rows.getAdapter().getItem(0));
    }

    @Test
    public void openingAPaperStartsTheViewerWithItsDriveKey() throws Exception {
        savePaper("Physics 2019appendedKEY1.pdf", 1);
        choose(startList(), 0, 0);
        // The clock is moved on 500 ms so that a delayed start of the viewer can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent viewer = nextStarted();
        assertEquals(PdfviewSlide.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Physics 2019appendedKEY1.pdf", viewer.getStringExtra("epuzzle"));
        // The key is the part of the file name between "appended" and ".pdf", here "KEY1".
        assertEquals("KEY1", WebsiteWebviewActivity.currentDriveKey);
    }

    @Test
    public void deletingAPaperRemovesItsFile() throws Exception {
        File paper = savePaper("Physics 2019appendedKEY1.pdf", 1);
        choose(startList(), 0, 1);
        // The file may be removed after the dialog closes, so the test waits rather than checking
        // at once.
        waitFor(() -> !paper.exists());
    }

    @Test
    public void backFromTheListGoesToTheBrowser() throws Exception {
        startList().onBackPressed();
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theViewerShowsEveryPageAndThePapersComments() throws Exception {
        savePaper("Physics 2019appendedKEY1.pdf", 3);
        // The viewer is started directly rather than from the list, so the key the list would set
        // is set here.
        WebsiteWebviewActivity.currentDriveKey = "KEY1";
        PdfviewSlide viewer = startViewer("Physics 2019appendedKEY1.pdf");
        LinearLayout pages = viewer.findViewById(R.id.pdfPages);
        // A three-page file gives three images, and the last one holds a rendered bitmap.
        assertEquals(3, pages.getChildCount());
        assertTrue(((ImageView) pages.getChildAt(2)).getDrawable() != null);
        WebView comments = viewer.findViewById(R.id.pdfCommentWebview);
        // The comments page is loaded from the local backend for the current key.
        assertEquals("http://localhost:8765/pdfComments/KEY1", shadowOf(comments).getLastLoadedUrl());

        viewer.onBackPressed();
        assertEquals(pdfList.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPaperThatCannotBeOpenedGivesAToast() {
        // No file of this name was written, so opening it fails.
        PdfviewSlide viewer = startViewer("Missingappendedkey.pdf");
        assertEquals(0, ((LinearLayout) viewer.findViewById(R.id.pdfPages)).getChildCount());
        assertEquals("Could not open the paper Missingappendedkey.pdf", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The bytes served for DRIVE42; the downloaded file must match them exactly.
     */
    private static final byte[] DRIVE_PAPER = "%PDF-1.4 Biology 2016".getBytes();
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM, and a second call throws.
     * This flag keeps the install to the first test that needs it.
     */
    private static boolean driveStandsIn;

    /** Google Drive as the download screen reaches it, here with no network: it holds DRIVE42 alone. */
    private static void standInForDrive() {
        if (driveStandsIn) {
            return;
        }
        driveStandsIn = true;
        // Returning null for other protocols leaves their default handlers in place, while https
        // to any host other than drive.google.com fails with an IOException.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL address) throws IOException {
                if (!address.getHost().equals("drive.google.com")) {
                    throw new IOException("no network here");
                }
                // connect and disconnect do nothing. The response code depends only on whether the
                // query ends in "&id=DRIVE42": DRIVE42 gets 200 and DRIVE404 gets 404.
                return new HttpURLConnection(address) {
                    public void connect() {
                    }

                    public void disconnect() {
                    }

                    public boolean usingProxy() {
                        return false;
                    }

                    public int getResponseCode() {
                        return address.getQuery().endsWith("&id=DRIVE42") ? HTTP_OK : HTTP_NOT_FOUND;
                    }

                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(DRIVE_PAPER);
                    }
                };
            }
        });
    }

    /**
     * The download screen takes the Drive id as its "epuzzle" extra and asks for a name in a
     * dialog whose view is an EditText.
     */
    private void downloadFromDrive(String driveId) {
        standInForDrive();
        Intent intent = new Intent(app, download.class).putExtra("epuzzle", driveId);
        Robolectric.buildActivity(download.class, intent).setup();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(ask).getView()).setText("Biology 2016");
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDriveDownloadIsNamedAfterTheGivenNameAndOpensInTheViewer() throws Exception {
        downloadFromDrive("DRIVE42");
        Intent viewer = nextStarted();
        assertEquals(PdfviewSlide.class.getName(), viewer.getComponent().getClassName());
        // The saved file is named after the typed name plus "appended" and the Drive id, the same
        // pattern the list parses.
        assertEquals("Biology 2016appendedDRIVE42.pdf", viewer.getStringExtra("epuzzle"));
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(DRIVE_PAPER, Files.readAllBytes(new File(app.getExternalFilesDir(".MyDirName"), "Biology 2016appendedDRIVE42.pdf").toPath()));
    }

    @Test
    public void aFailedDriveDownloadGivesAToastAndNoViewer() throws Exception {
        downloadFromDrive("DRIVE404");
        // The download fails off the main thread, so the test waits for the toast before checking
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download error: Server returned HTTP 404 null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingADriveDownloadGoesToTheBrowser() throws Exception {
        // Cancelling makes no request, so the https handler isn't installed here.
        Intent intent = new Intent(app, download.class).putExtra("epuzzle", "DRIVE42");
        ActivityController<download> controller = Robolectric.buildActivity(download.class, intent).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ask).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(WebsiteWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Cancelling dismisses the dialog, finishes the download screen and returns to the
        // browser.
        assertFalse(ask.isShowing());
    }
}
