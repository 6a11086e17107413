/*
 * Groups a comment's text with a drive file id and package name.
 */
package com.privanor.aiims;

public class PdfComment {
    String driveFileId;
    String comment;
    String appPackageName;
}
