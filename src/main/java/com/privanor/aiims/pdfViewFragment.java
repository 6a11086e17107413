/*
 * Renders every page of a downloaded PDF as images in a scrolling column. The file name comes from
 * the host activity's "epuzzle" extra, and the file is looked up in the app's ".MyDirName"
 * external files folder. Each page is drawn into a screen-wide bitmap and added to pdfPages in
 * page order. Any failure shows a toast naming the file, and the view is returned either way.
 */
package com.privanor.aiims;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/**
 * First page of PdfviewSlide: every page of the downloaded paper named by the activity's "epuzzle"
 * extra, one image each, in a scrolling column.
 */
public class pdfViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        LinearLayout pages = v.findViewById(R.id.pdfPages);
        String fileName = getActivity().getIntent().getStringExtra("epuzzle");
        int width = getResources().getDisplayMetrics().widthPixels;
        File file = new File(getContext().getExternalFilesDir(".MyDirName"), fileName);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows one open page at a time, so each page is closed by this try
                // before the next is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio, using integer division: on a
                    // 1080-pixel-wide screen, a 595×842 page gives 1080*842/595 = 1528 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new ARGB_8888 bitmap starts transparent, so filling it white makes any
                    // area the page leaves unpainted show as white paper.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Exception e) {
            // Pages added before the failure stay in the column; a missing file leaves it empty.
            Toast.makeText(getContext(), "Could not open the paper " + fileName, Toast.LENGTH_LONG).show();
        }
        return v;
    }

    /**
     * The text is stored under "msg" in the arguments bundle, as CommentListFragment does.
     */
    public static pdfViewFragment newInstance(String text) {
        pdfViewFragment f = new pdfViewFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        // Arguments must be set before the fragment is attached; the bundle is kept when the
        // system recreates the fragment.
        f.setArguments(b);
        return f;
    }
}
