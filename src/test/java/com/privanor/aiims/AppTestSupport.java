package com.privanor.aiims;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.privanor.StaticValueHolder;
import com.privanor.stubs.PapersBackend;
import com.privanor.util.JsonProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the backend stand-in, a fresh start for the app's static state, a
 * saved user, papers on disk, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    Application app;

    /**
     * Robolectric keeps one JVM across tests, so static fields would carry over from one test into
     * the next. They are reset before each test.
     */
    @Before
    public void startApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The backend is started at the app's own base URL string, so the app's requests reach it.
        PapersBackend.start(app.getString(R.string.herokuBaseString));
        WebsiteWebviewActivity.history.clear();
        WebsiteWebviewActivity.isActive = 0;
        WebsiteWebviewActivity.paperName = "NameNotProvided";
        WebsiteWebviewActivity.appendId = null;
        WebsiteWebviewActivity.currentDriveKey = "";
        StaticValueHolder.userProfile = null;
    }

    void saveUser(String displayName, String email) {
        StaticValueHolder.UserProfile user = new StaticValueHolder.UserProfile(displayName, email, app.getPackageName());
        // This uses commit rather than apply, so the user is on disk before the screen under test
        // reads it.
        app.getSharedPreferences("user", 0).edit().putString("user", JsonProvider.toJson(user)).commit();
    }

    /** Writes a paper with the given number of pages into the app's downloads folder. */
    File savePaper(String fileName, int pages) throws IOException {
        // This builds the smallest page tree the renderer accepts. Object 1 is the catalog, 2 the
        // page list, and pages start at 3: two pages give Kids[3 0 R 4 0 R ].
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Count ")
                .append(pages).append("/Kids[");
        for (int i = 0; i < pages; i++) {
            pdf.append(3 + i).append(" 0 R ");
        }
        pdf.append("]>>endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(3 + i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n");
        }
        File file = new File(app.getExternalFilesDir(".MyDirName"), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 turns each char into exactly one byte.
            out.write(pdf.append("%%EOF\n").toString().getBytes("ISO-8859-1"));
        }
        return file;
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 60 s, then fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Running the main looper lets callbacks posted by background threads take effect.
            // Without it, a condition set on the UI thread would never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next activity the app starts, and hands back its intent. */
    Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda. Each poll takes one started intent off
        // the queue.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
