/*
 * Puts a vertical LinearLayout inside a ScrollView, then copies the PDF from the url extra on a
 * background thread into the cache folder, named after the id extra plus .pdf. Only after the copy
 * finishes does it post showPages to the UI thread. showPages renders each page with PdfRenderer
 * into a screen-wide bitmap and appends it as an ImageView. start is stamped in onCreate, and
 * onDestroy reports the elapsed whole seconds through Util.updateReport only when finishing with a
 * connected network.
 */
package com.melderio.example.teacher.views.activity.batch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.melderio.example.config.Config;
import com.melderio.example.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the PDF at the extra url into the cache folder and shows its pages in a scrolling
 * column; on close, reports the seconds it was open with the material id from the extra id.
 */
public class ViewPdfTeacherActivity extends AppCompatActivity {
    /**
     * Wall-clock milliseconds at onCreate; onDestroy subtracts this value to get the time the
     * screen was open.
     */
    private long start;
    /**
     * Touched only on the UI thread, which is why showPages is posted through runOnUiThread rather
     * than called from the download thread.
     */
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = System.currentTimeMillis();
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);
        final String url = getIntent().getStringExtra("url");
        final File file = new File(getCacheDir(), getIntent().getStringExtra("id") + ".pdf");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream, and the greater-than-zero test stops the
                    // loop on that too.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a failed download nothing is posted, so the column stays empty.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(file);
                    }
                });
            }
        }).start();
    }

    private void showPages(File file) {
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // The try closes each page before the next openPage, since PdfRenderer allows only
                // one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio using integer arithmetic. For
                    // example, a 612 by 792 page on a 1080-pixel-wide screen gives 1080 * 792 /
                    // 612 = 1397 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // Rendering draws only the page content, so the bitmap is filled white first.
                    // A fresh ARGB_8888 bitmap is otherwise transparent behind the text.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false for a configuration change, so a rotation sends no report, and the
        // recreated activity stamps a new start.
        if (isFinishing() && Util.hasInternet(this)) {
            // Integer division truncates: a screen open for 90,500 ms reports 90 seconds.
            Util.updateReport(Config.getUserType(), 2, (System.currentTimeMillis() - start) / 1000, getIntent().getStringExtra("id"));
        }
    }
}
