package com.privanor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app on a message to the app's support address.
 */
public class MailHelper {
    public static final String SUPPORT_EMAIL = "support@paperportal.example";

    /**
     * Callers hand in the application context, so the chooser starts in a new task.
     */
    public static void sendMail(Context context, String subject, String body, Uri attachment) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type keeps the chooser to mail apps.
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            mail.putExtra(Intent.EXTRA_STREAM, attachment);
            mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(mail, "Send mail...");
        // Without this flag, startActivity from a non-activity context throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
