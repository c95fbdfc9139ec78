/*
 * Robolectric tests that start the launcher on examples/course.json and drive
 * ContentStudentFragment through its two lists and its filter chips. start builds MainActivity
 * with the course and student extras and lays the window out at 480 by 800 so that the
 * RecyclerViews create their rows, which rows reads back as strings. startUnlocked swaps in a
 * fragment for the first section with the lock off, so that taps reach the per-type handlers
 * checked by the later tests. The report test points server.url at a local HttpServer and clears
 * it afterwards, since Config reads that property on every call.
 */
package com.melderio.example.student.view.fragment.store;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.gson.Gson;
import com.melderio.example.MainActivity;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.activity.test.TestV2WebStudentActivity;
import com.melderio.example.teacher.dao.CourseContentTeacherData;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContentStudentFragmentTest {
    /**
     * Read once when the class loads, relative to the working directory. A missing file fails
     * class initialization.
     */
    private static final String COURSE = read("examples/course.json");
    /**
     * Every filter chip; chip() checks that only the clicked one has the primary color.
     */
    private static final int[] CHIPS = {R.id.chipAll, R.id.chipVideo, R.id.chipDocument, R.id.chipPhoto, R.id.chipTest};

    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
        } catch (IOException e) {
            // Unchecked so that read can be used in a static initializer and from StartApp without
            // throws clauses.
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the launcher as Android would, for the first section of the course. */
    public static MainActivity start(String course) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("course", course).putExtra("user_type", "student");
        // setup() runs create, start, resume and visible, so the fragment transaction committed in
        // onCreate has run by the time get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A RecyclerView creates its child rows during layout, so rows needs this pass before it
        // can see any.
        layout(activity);
        return activity;
    }

    /** The launcher's screen with the first section shown unlocked, as only a test may. */
    private static MainActivity startUnlocked() {
        MainActivity activity = start(COURSE);
        CourseContentTeacherData data = new Gson().fromJson(COURSE, CourseContentTeacherData.class);
        // commitNow performs the replacement at once, so the next layout and every tap act on the
        // unlocked fragment's views.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ContentStudentFragment(data.getCourse().getSections().get(0), false))
                .commitNow();
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Rows that fall past the 800-pixel bottom edge may not be created, so assertions on whole
        // lists depend on them fitting this height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The rows that a list shows; a sub row's header stands before its title, with " / ". */
    public static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // The visibility test sits in the loop condition, so a hidden list yields an empty result
        // without visiting its children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            // The section layout may lack txtHeader, so a null header counts as hidden. A sub row
            // flagged first, with header Lesson 1 and title Lesson 1 notes, reads "Lesson 1 /
            // Lesson 1 notes".
            TextView header = list.getChildAt(i).findViewById(R.id.txtHeader);
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString();
            rows.add(header != null && header.getVisibility() == View.VISIBLE ? header.getText() + " / " + title : title);
        }
        return rows;
    }

    /**
     * row is an index among created children. It matches the adapter position here only because
     * the lists are laid out from the top with no scrolling.
     */
    private static void tap(Activity activity, int listId, int row) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).performClick();
    }

    private static void chip(Activity activity, int chipId, List<String> rows, List<String> subRows) {
        // The click applies the filter, and the layout that follows creates rows for the new
        // contents before both lists are read.
        activity.findViewById(chipId).performClick();
        layout(activity);
        assertEquals(rows, rows(activity, R.id.recycler_view));
        assertEquals(subRows, rows(activity, R.id.recycler_view_sub));
        int primary = activity.getColor(R.color.colorPrimary);
        for (int id : CHIPS) {
            Chip chip = activity.findViewById(id);
            // Compares each chip's default background with colorPrimary. The result must be true
            // for the clicked chip and false for the other four.
            assertEquals(id == chipId, chip.getChipBackgroundColor().getDefaultColor() == primary);
        }
    }

    @Test
    public void startShowsSectionRowsSubsectionRowsOrNoContent() {
        MainActivity activity = start(COURSE);
        assertEquals(List.of("Week 1 quiz", "Cell diagram", "Intro lecture", "Course outline", "Reading list"),
                rows(activity, R.id.recycler_view));
        assertEquals(List.of("Lesson 1 / Lesson 1 notes", "Lesson 1 video", "Lesson 1 chart", "Lesson 1 test",
                        "Lesson 2 / Lesson 2 slides", "Lesson 2 photo", "Lesson 2 video", "Lesson 2 test"),
                rows(activity, R.id.recycler_view_sub));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoLiveClass).getVisibility());

        // The system recreates the screen after a configuration change or process death.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().recreate().get();
        layout(recreated);
        assertEquals(rows(activity, R.id.recycler_view_sub), rows(recreated, R.id.recycler_view_sub));

        // A section with empty content and subsections. The screen must show txtNoLiveClass, and
        // both lists must read as empty.
        activity = start("{\"course\": {\"sections\": [{\"content\": [], \"subsections\": []}]}}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoLiveClass).getVisibility());
        assertEquals(List.of(), rows(activity, R.id.recycler_view));
        assertEquals(List.of(), rows(activity, R.id.recycler_view_sub));
    }

    @Test
    public void chipsFilterBothListsAndHighlightTheChosenOne() {
        MainActivity activity = start(COURSE);
        // Only the first match of the sub list is marked first; rows marked before keep their header.
        chip(activity, R.id.chipVideo, List.of("Intro lecture"), List.of("Lesson 1 / Lesson 1 video", "Lesson 2 video"));
        chip(activity, R.id.chipPhoto, List.of("Cell diagram"), List.of("Lesson 1 / Lesson 1 chart", "Lesson 2 photo"));
        chip(activity, R.id.chipDocument, List.of("Course outline", "Reading list"),
                List.of("Lesson 1 / Lesson 1 notes", "Lesson 2 / Lesson 2 slides"));
        chip(activity, R.id.chipTest, List.of("Week 1 quiz"), List.of("Lesson 1 / Lesson 1 test", "Lesson 2 test"));
        activity.findViewById(R.id.chipAll).performClick();
        layout(activity);
        // All restores every row: the 5 section rows and 8 sub rows that the start test lists.
        assertEquals(5, rows(activity, R.id.recycler_view).size());
        assertEquals(8, rows(activity, R.id.recycler_view_sub).size());
    }

    @Test
    public void lockedSectionIgnoresRowTapsButChipsStillFilter() {
        MainActivity activity = start(COURSE);
        for (int listId : new int[]{R.id.recycler_view, R.id.recycler_view_sub}) {
            for (int row = 0; row < ((RecyclerView) activity.findViewById(listId)).getChildCount(); row++) {
                tap(activity, listId, row);
            }
        }
        // These three checks cover every outcome a tap could reach: no started activity, no dialog
        // and no download request.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        // Filtering must keep working while the section is locked.
        chip(activity, R.id.chipTest, List.of("Week 1 quiz"), List.of("Lesson 1 / Lesson 1 test", "Lesson 2 test"));
    }

    @Test
    public void testRowStartsTheTestPage() {
        MainActivity activity = startUnlocked();
        // Row 0 is Week 1 quiz, the section's test row.
        tap(activity, R.id.recycler_view, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TestV2WebStudentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("t1", started.intent.getStringExtra("test_id"));
        // Masked to the low 16 bits, which hold the code the fragment passed; FragmentActivity may
        // add bits above them.
        assertEquals(105, started.requestCode & 0xffff);
        Activity test = Robolectric.buildActivity(TestV2WebStudentActivity.class, started.intent).setup().get();
        // The WebView is the only child of android.R.id.content because the activity hands it
        // straight to setContentView.
        WebView webView = (WebView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Config.getServerUrl() + "test/t1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void imageRowPreviewsAndReportsItsTimeWhenOnline() throws IOException, InterruptedException {
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is then read back into server.url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Both the preview and Util read this property on each call, so reports arrive here.
        // finally clears it so that later tests use the default again.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            MainActivity activity = startUnlocked();
            // Row 1 is Cell diagram, an image row, which opens a preview dialog instead of another
            // screen.
            tap(activity, R.id.recycler_view, 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The loader keys a view's task by the URL and the size that it decodes to.
            assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) dialog.findViewById(R.id.iv_preview_image))
                    .startsWith("https://api2.content.example/files/cell.png_"));
            dialog.findViewById(R.id.btnIvClose).performClick();
            assertFalse(dialog.isShowing());
            // The report is posted from a background thread, so poll waits up to 10 seconds
            // instead of reading at once.
            String report = reports.poll(10, TimeUnit.SECONDS);
            // The body must match Util.updateReport's key order exactly, with type 2 and id m1 for
            // this row. seconds may be any whole number.
            assertTrue(report, report.matches("\\{\"user_type\":\"student\",\"type\":2,\"seconds\":\\d+,\"id\":\"m1\"}"));

            // With no active network, Util.hasInternet is false, so closing the preview must send
            // nothing; the one-second poll confirms that no body arrives.
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            tap(activity, R.id.recycler_view, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnIvClose).performClick();
            assertNull(reports.poll(1, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("server.url");
            server.stop(0);
        }
    }

    @Test
    public void videoRowPlaysTheVideo() {
        MainActivity activity = startUnlocked();
        // Row 2 is Intro lecture, the video row.
        tap(activity, R.id.recycler_view, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("videos/intro.mp4", intent.getStringExtra("videoId"));
        assertEquals("m2", intent.getStringExtra("id"));
        // setup() runs WatchVideoActivity's onCreate, which sets the URI and calls start, so the
        // shadow reports START.
        Activity video = Robolectric.buildActivity(WatchVideoActivity.class, intent).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(Config.getServerUrl() + "videos/intro.mp4", videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void pdfRowOpensThePdfViewer() {
        MainActivity activity = startUnlocked();
        // Row 3 is Course outline, a PDF document row.
        tap(activity, R.id.recycler_view, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPdfTeacherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://api2.content.example/files/outline.pdf", intent.getStringExtra("url"));
        assertEquals("m3", intent.getStringExtra("id"));
    }

    @Test
    public void otherDocumentDownloadsUnderAProgressDialog() {
        MainActivity activity = startUnlocked();
        // Row 4 is Reading list, a document that is not a PDF, so it is downloaded rather than
        // viewed.
        tap(activity, R.id.recycler_view, 4);
        DownloadManager downloadManager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        assertEquals(Uri.parse("https://api2.content.example/files/reading.docx"),
                shadowOf(shadowOf(downloadManager).getRequest(0)).getUri());
        assertEquals("reading.docx", shadowOf(shadowOf(downloadManager).getRequest(0)).getDestination().getLastPathSegment());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Sending ACTION_DOWNLOAD_COMPLETE and idling the main looper delivers it to the
        // registered receivers, after which the dialog must be closed.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subListRowReachesTheSameHandlingOnce() {
        MainActivity activity = startUnlocked();
        // Row 3 of the sub list is Lesson 1 test, reached through the sub adapter's listener.
        tap(activity, R.id.recycler_view_sub, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestV2WebStudentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t2", intent.getStringExtra("test_id"));
        // A second poll returns null, proving the tap started the test screen exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
