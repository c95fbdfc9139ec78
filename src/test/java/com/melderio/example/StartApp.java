package com.melderio.example;

import static com.melderio.example.student.view.fragment.store.ContentStudentFragmentTest.read;
import static com.melderio.example.student.view.fragment.store.ContentStudentFragmentTest.rows;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melderio.example.student.view.fragment.store.ContentStudentFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs the app here: starts the launcher with the course JSON in the file that -Dcourse names, for
 * a signed-in student, prints the rows that both lists show and saves the screen as
 * target/screen.png. Its name keeps it out of the test run:
 * mvn -q test -Dtest=StartApp -Dcourse=examples/course.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // The path is relative to the working directory, the project folder when run through mvn.
        MainActivity activity = ContentStudentFragmentTest.start(read(System.getProperty("course", "examples/course.json")));
        System.out.println("Section rows: " + rows(activity, R.id.recycler_view));
        System.out.println("Subsection rows: " + rows(activity, R.id.recycler_view_sub));
        // The same 480 by 800 size the test helper lays the screen out at, so the drawing matches
        // that layout.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw real pixels.
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        // The target folder must already exist, as it does after a Maven build.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
