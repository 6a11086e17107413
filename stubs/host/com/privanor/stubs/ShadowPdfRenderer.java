package com.privanor.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's PdfRenderer under Robolectric, whose native host part is missing (its
 * constructor throws there). Listed under shadows= in robolectric.properties. It reads the page
 * count from the file's page tree, gives every page A4's size in points, and renders a plain white
 * page.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // The root of the page tree counts every page, so it holds the largest /Count.
        Matcher count = COUNT.matcher(text);
        while (count.find()) {
            pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // Every page is 595 by 842 points here; the real PdfRenderer reports each page's own
            // size.
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // This only fills the bitmap white, ignoring clip, transform and mode; the real
            // renderer draws the page's content.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
